// Stand-in for Google Play services' AdvertisingIdClient: one random advertising id per process, refused on the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	public static final String TAG = "AdvertisingIdClient";

	private static String s_AdvertisingId = null;

	public static final class Info {
		private final String m_id;
		private final boolean m_limitAdTrackingEnabled;

		public Info(String id, boolean limitAdTrackingEnabled) {
			m_id = id;
			m_limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return m_id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return m_limitAdTrackingEnabled;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		Log.d(TAG, "getAdvertisingIdInfo " + context);
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		// This gives a random UUID kept for the process and never limits tracking, while Play
		// services returns the device's advertising id and the user's opt-out setting.
		return new Info(advertisingId(), false);
	}

	private static synchronized String advertisingId() {
		if (s_AdvertisingId == null)
			s_AdvertisingId = UUID.randomUUID().toString();
		return s_AdvertisingId;
	}
}
