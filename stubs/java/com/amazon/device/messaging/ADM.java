// Stand-in for Amazon Device Messaging's ADM: keeps a registration id in SharedPreferences.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class ADM {
	public static final String TAG = "ADM";

	private static final String PREFS_NAME = "adm_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private final SharedPreferences m_prefs;

	public ADM(Context context) {
		Log.d(TAG, "ADM " + context);
		m_prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean isSupported() {
		Log.d(TAG, "isSupported");
		return true;
	}

	public String getRegistrationId() {
		String regId = m_prefs.getString(KEY_REGISTRATION_ID, null);
		Log.d(TAG, "getRegistrationId " + regId);
		return regId;
	}

	public void startRegister() {
		String regId = UUID.randomUUID().toString();
		Log.d(TAG, "startRegister " + regId);
		m_prefs.edit().putString(KEY_REGISTRATION_ID, regId).commit();
	}
}
