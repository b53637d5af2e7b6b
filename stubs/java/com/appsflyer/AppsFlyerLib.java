// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the dev key and user id and logs tracking calls.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {
	public static final String TAG = "AppsFlyerLib";

	private static String s_AppsFlyerKey = null;
	private static String s_AppUserId = null;

	private AppsFlyerLib() {
	}

	public static synchronized void setAppsFlyerKey(String key) {
		Log.d(TAG, "setAppsFlyerKey " + key);
		s_AppsFlyerKey = key;
	}

	public static synchronized void sendTracking(Context context) {
		Log.d(TAG, "sendTracking " + context + " key=" + s_AppsFlyerKey + " user=" + s_AppUserId);
	}

	public static synchronized void setAppUserId(String id) {
		Log.d(TAG, "setAppUserId " + id);
		s_AppUserId = id;
	}
}
