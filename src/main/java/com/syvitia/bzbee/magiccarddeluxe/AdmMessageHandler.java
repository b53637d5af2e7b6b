package com.syvitia.bzbee.magiccarddeluxe;

import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.torbezo.gp.deckheroesjp.R;

/**
 * Handles what Amazon Device Messaging (ADM) hands back: registration ids go to HandlerAdm, and
 * messages become notifications while HandlerAdm's notify switch is on.
 */
public class AdmMessageHandler extends ADMMessageHandlerBase {
	public static final String TAG = "AdmMessageHandler";

	/** The receiver that ADM's intents reach; it hands them on to this service. */
	public static class Receiver extends ADMMessageReceiver {
		public Receiver() {
			super(AdmMessageHandler.class);
		}
	}

	public AdmMessageHandler() {
		super(AdmMessageHandler.class.getName());
	}

	@Override
	protected void onRegistered(String registrationId) {
		HandlerAdm.getInstance().registerRequest(registrationId);
	}

	@Override
	protected void onUnregistered(String registrationId) {
		HandlerAdm.getInstance().unregisterRequest(registrationId);
	}

	@Override
	protected void onRegistrationError(String error) {
		Log.e(TAG, "onRegistrationError " + error);
	}

	@Override
	protected void onMessage(Intent intent) {
		if (HandlerAdm.getInstance().isNotifyEnable(this)) {
			GcmBroadcastReceiver.sendNotification(this, getString(R.string.app_name), intent.getExtras().getString("msg"));
		}
	}
}
