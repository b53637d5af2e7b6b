// Stand-in for Google Play services' GoogleCloudMessaging: a random registration id per instance and the message type of a received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String TAG = "GoogleCloudMessaging";

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	private static GoogleCloudMessaging s_Instance = null;

	private String m_regId = null;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		Log.d(TAG, "getInstance " + context);
		if (s_Instance == null)
			s_Instance = new GoogleCloudMessaging();
		return s_Instance;
	}

	/**
	 * This returns a random UUID made once per instance with no server call, while the real
	 * register gets its id from the GCM servers.
	 */
	public synchronized String register(String... senderIds) throws IOException {
		if (m_regId == null)
			m_regId = UUID.randomUUID().toString();
		Log.d(TAG, "register " + Arrays.toString(senderIds) + " -> " + m_regId);
		return m_regId;
	}

	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		if (messageType == null)
			messageType = MESSAGE_TYPE_MESSAGE;
		Log.d(TAG, "getMessageType " + messageType);
		return messageType;
	}
}
