// Stand-in for the FreeMyCard SDK's FreeMyCard: logs initialization and mission submissions and reports them on the main looper.
package com.freemycard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class FreeMyCard {
	public static final String TAG = "FreeMyCard";

	private FreeMyCard() {
	}

	public static void Initialize(Context context, boolean debug, boolean testMode) {
		Log.d(TAG, "Initialize " + context + " " + debug + " " + testMode);
	}

	public static final class Connect {
		private Connect() {
		}

		public static void SubmitMissionComplete(Context context, String id, String key,
				final FreeMyCardNotifier notifier) {
			Log.d(TAG, "SubmitMissionComplete " + context + " " + id + " " + key);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "connectSuccess");
					notifier.connectSuccess();
				}
			});
		}
	}
}
