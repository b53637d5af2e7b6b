// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context given at initialization.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	public static final String TAG = "FacebookSdk";

	private static Context s_ApplicationContext = null;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		Log.d(TAG, "sdkInitialize " + context);
		s_ApplicationContext = context.getApplicationContext();
	}
}
