// Stand-in for the Tapjoy SDK's TapjoyConnect: keeps the connected instance, reports the connect on the main looper and logs completed actions.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {
	public static final String TAG = "TapjoyConnect";

	private static TapjoyConnect s_Instance = null;

	private final String m_appId;

	private TapjoyConnect(String appId) {
		m_appId = appId;
	}

	public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, Object> flags, final TapjoyConnectNotifier notifier) {
		Log.d(TAG, "requestTapjoyConnect " + context + " " + appId + " " + secretKey + " " + flags);
		s_Instance = new TapjoyConnect(appId);
		// This always reports success, while the Tapjoy SDK contacts its servers and calls
		// connectFail when that fails.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "connectSuccess");
				notifier.connectSuccess();
			}
		});
	}

	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		return s_Instance;
	}

	public void actionComplete(String actionId) {
		Log.d(TAG, "actionComplete " + actionId);
	}
}
