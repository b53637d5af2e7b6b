package com.obravik.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens pages outside the SDK.
 */
class PageOpener {

	public static final String TAG = "ObravikSDK";

	/**
	 * Opens the store page of a package.
	 */
	static void openMarket(Activity activity, String pkg) {
		openUrl(activity, "market://details?id=" + pkg);
	}

	/**
	 * Opens a url with the app that views it.
	 */
	static void openUrl(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no app opens " + url, e);
		}
	}
}
