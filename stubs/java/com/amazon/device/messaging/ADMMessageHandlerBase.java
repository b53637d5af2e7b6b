// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase: a service that hands each ADM intent to one of the app's four callbacks.
package com.amazon.device.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class ADMMessageHandlerBase extends Service {
	public static final String TAG = "ADMMessageHandlerBase";

	private final String m_name;

	public ADMMessageHandlerBase(String name) {
		m_name = name;
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String error);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	/**
	 * The callbacks run here on the main thread inside onStartCommand, whereas Amazon's handler
	 * base is an IntentService that runs them on a worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, m_name + " " + intent.getAction());
		if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(intent);
		} else if (intent.hasExtra(ADM.EXTRA_ERROR)) {
			onRegistrationError(intent.getStringExtra(ADM.EXTRA_ERROR));
		} else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
			onUnregistered(intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
		} else {
			onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
