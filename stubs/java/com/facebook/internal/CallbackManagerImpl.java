// Stand-in for the Facebook SDK's CallbackManagerImpl: keeps one result callback per request code.
package com.facebook.internal;

import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
	public static final String TAG = "CallbackManagerImpl";

	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, Callback> m_callbacks = new HashMap<Integer, Callback>();

	public synchronized void registerCallback(int requestCode, Callback callback) {
		Log.d(TAG, "registerCallback " + requestCode);
		m_callbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback;
		synchronized (this) {
			callback = m_callbacks.get(requestCode);
		}
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data + " -> " + (callback != null));
		// An unknown request code gives false here, while the Facebook SDK first runs its static
		// callback for that code.
		if (callback == null)
			return false;
		return callback.onActivityResult(resultCode, data);
	}
}
