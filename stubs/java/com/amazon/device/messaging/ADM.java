// Stand-in for Amazon Device Messaging's ADM: keeps a registration id in SharedPreferences and hands a new one to the app's ADM receiver.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class ADM {
	public static final String TAG = "ADM";
	public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_UNREGISTERED = "unregistered";

	private static final String PREFS_NAME = "adm_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private final Context m_context;
	private final SharedPreferences m_prefs;

	public ADM(Context context) {
		Log.d(TAG, "ADM " + context);
		m_context = context;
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

	/**
	 * Here the id is a fresh random UUID, stored locally and broadcast at once; Amazon's ADM
	 * obtains it from its servers asynchronously.
	 */
	public void startRegister() {
		String regId = UUID.randomUUID().toString();
		Log.d(TAG, "startRegister " + regId);
		m_prefs.edit().putString(KEY_REGISTRATION_ID, regId).commit();
		String pkg = m_context.getPackageName();
		m_context.sendBroadcast(new Intent(ACTION_REGISTRATION).addCategory(pkg).setPackage(pkg)
				.putExtra(EXTRA_REGISTRATION_ID, regId));
	}
}
