/*
 * Turns incoming cloud-messaging broadcasts into a status-bar notification. Each broadcast first
 * starts PushService. Only when HandlerGcm reports notifications enabled is the message type
 * checked and, for ordinary messages, the msg extra posted through sendNotification under the
 * app's name. sendNotification builds a notification that opens MagicCardDeluxe when tapped and
 * posts it under one fixed id.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torbezo.gp.deckheroesjp.R;

/**
 * This class handles broadcasts that come in from
 * the Google Cloud Messaging (GCM) service.
 * 
 */

public class GcmBroadcastReceiver extends BroadcastReceiver {
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	Context ctx;
	static final String TAG = "GcmBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Start the push service
		Intent intentService = new Intent(context, PushService.class);
		// The service starts before the enabled check, so it runs for every broadcast even when
		// notifications are turned off.
		context.startService(intentService);

		// App should not accept push service if push was disabled.
		if (HandlerGcm.getInstance().isNotifyEnable() == true) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			ctx = context;
			String messageType = gcm.getMessageType(intent);
			// Send-error and deleted-messages types post nothing; any other type, a null one
			// included, is treated as a message, and the intent must then carry extras because
			// getExtras is dereferenced.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
					|| GoogleCloudMessaging.MESSAGE_TYPE_DELETED
							.equals(messageType)) { 
			} else {
				sendNotification(ctx, context.getString(R.string.app_name), intent
						.getExtras().getString("msg")); 
			}
			// The OK result is set only on the enabled path, after any notification has been
			// posted.
			setResultCode(Activity.RESULT_OK);
		}
	}

	// Put the message into a notification and post it.
	public static final int NOTIFICATION_ID = 1;

	static void sendNotification(Context ctx, String title, String msg) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Request code 0 and no flags, so repeated posts share the same pending intent; tapping
		// opens MagicCardDeluxe.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				new Intent(ctx, MagicCardDeluxe.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				ctx).setSmallIcon(R.drawable.ic_stat)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);
		mBuilder.setContentIntent(contentIntent);
		// Sound and lights use the device defaults; vibration is not requested.
		mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		Notification notification = mBuilder.build();
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Every post uses the constant NOTIFICATION_ID, so a new message replaces the one already
		// shown instead of adding another.
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

}
