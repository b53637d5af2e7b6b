// Stand-in for Amazon Device Messaging's ADMMessageReceiver: hands each ADM intent on to the handler service it was made with.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ADMMessageReceiver extends BroadcastReceiver {
	public static final String TAG = "ADMMessageReceiver";

	private final Class<?> m_handler;

	public ADMMessageReceiver(Class<?> handler) {
		m_handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive " + intent.getAction() + " for " + m_handler.getName());
		context.startService(new Intent(intent).setClass(context, m_handler));
	}
}
