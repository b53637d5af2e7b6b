// Stand-in for the Chartboost SDK's Chartboost: keeps the app id and logging level and logs the activity lifecycle it is told about.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

public final class Chartboost {
	public static final String TAG = "Chartboost";

	private static String s_AppId = null;
	private static CBLogging.Level s_LoggingLevel = CBLogging.Level.INTEGRATION;

	private Chartboost() {
	}

	public static synchronized void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.d(TAG, "startWithAppId " + activity + " " + appId + " " + appSignature);
		s_AppId = appId;
	}

	public static synchronized void setLoggingLevel(CBLogging.Level level) {
		Log.d(TAG, "setLoggingLevel " + level);
		s_LoggingLevel = level;
	}

	public static void onCreate(Activity activity) {
		Log.d(TAG, "onCreate " + activity);
	}

	public static void onStart(Activity activity) {
		Log.d(TAG, "onStart " + activity);
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity);
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity);
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop " + activity);
	}

	public static void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy " + activity);
	}

	// No interstitial is ever on screen, so back is never consumed.
	public static boolean onBackPressed() {
		Log.d(TAG, "onBackPressed");
		return false;
	}
}
