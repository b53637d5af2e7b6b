package com.obravik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Entry of the Obravik ad SDK: opens the SDK's page for the app.
 */
public class ObravikSDK {

	public static final String TAG = "ObravikSDK";
	public static final String SDK_URL = "https://sdk.obravik.example/app";

	private static Activity s_Activity = null;

	/**
	 * Opens ObravikActivity on the app's page; the query carries the app id and this package's
	 * name encrypted with the security key.
	 */
	public static void appLaunch(Activity activity, String appId, String securityKey) {
		s_Activity = activity;

		String key = KeyValue.encrypt(activity.getPackageName(), securityKey);
		String url = SDK_URL + "?appId=" + Uri.encode(appId) + "&key=" + Uri.encode(key);
		Log.d(TAG, "appLaunch " + url);

		Intent intent = new Intent(activity, ObravikActivity.class);
		intent.putExtra(ObravikActivity.EXTRA_URL, url);
		activity.startActivity(intent);
	}

	public static void destroyed() {
		s_Activity = null;
	}
}
