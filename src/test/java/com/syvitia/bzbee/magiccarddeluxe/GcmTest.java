/*
 * Tests push registration and incoming push messages on Robolectric. Starting the game queues a
 * registration AsyncTask that posts a form to a local https server. The registration id is kept in
 * the PreferencesMgr shared preferences only when that post is answered with 200. Incoming
 * messages are sent as ordered broadcasts and checked through the notification manager shadow;
 * error message types and a switched-off notify flag must produce no notification.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.torbezo.gp.deckheroesjp.R;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
	private static final String REGISTER = "/api/register_device.php";

	private final Application m_app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the registration writes to, read directly to see whether the id
	 * was kept.
	 */
	private final SharedPreferences m_prefs = m_app.getSharedPreferences("PreferencesMgr", Context.MODE_PRIVATE);

	@Test
	public void startRegistersInTheBackgroundAndKeepsTheIdAfterThePost() throws Exception {
		// The registration goes to a fixed https host, so the server must listen with https on the
		// standard port 443.
		try (LocalServer server = new LocalServer(443, true)) {
			server.answer(REGISTER, 200, "ok");
			Game.start();
			// The post runs on the AsyncTask serial executor, so waiting for that executor makes
			// the request count and the preference check below deterministic.
			awaitBackgroundTasks();

			assertEquals(1, server.requests(REGISTER).size());
			Map<String, String> form = form(server.requests(REGISTER).get(0).body);
			assertEquals("1051", form.get("gameid"));
			assertEquals("3", form.get("platform"));
			// The ids differ between environments, so only that they are non-empty is checked.
			assertFalse(form.get("reg_id").isEmpty());
			assertFalse(form.get("ad_id").isEmpty());
			assertEquals(form.get("reg_id"), m_prefs.getString(HandlerGcm.PROPERTY_REG_ID, null));
		}
	}

	@Test
	public void aRefusedPostKeepsNoId() throws Exception {
		try (LocalServer server = new LocalServer(443, true)) {
			server.answer(REGISTER, 500, "");
			Game.start();
			awaitBackgroundTasks();

			assertEquals(1, server.requests(REGISTER).size());
			// A 500 answer still yields exactly one request, and no id is stored.
			assertNull(m_prefs.getString(HandlerGcm.PROPERTY_REG_ID, null));
		}
	}

	@Test
	public void broadcastMessagesBecomeNotificationsUnlessOffOrAnErrorType() {
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);

		receive(gcmIntent(null));
		Notification notification = shadowOf(nm).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
		assertEquals(m_app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_stat, notification.getSmallIcon().getResId());
		// Tapping the notification must open MagicCardDeluxe, and receiving the message must also
		// start PushService.
		assertEquals(MagicCardDeluxe.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(PushService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());

		// Clearing first means the final count of 0 covers only the three broadcasts below.
		nm.cancelAll();
		receive(gcmIntent("send_error"));
		receive(gcmIntent("deleted_messages"));
		HandlerGcm.getInstance().enableNotify(false);
		receive(gcmIntent(null));
		// Notify is switched back on at once so the singleton's flag does not carry over to
		// anything else in this process.
		HandlerGcm.getInstance().enableNotify(true);
		assertEquals(0, shadowOf(nm).size());
	}

	private void receive(Intent intent) {
		m_app.sendOrderedBroadcast(intent, null);
		Game.idle();
	}

	/** GCM delivers its messages as ordered broadcasts. */
	private Intent gcmIntent(String messageType) {
		// The category is the app's package name, as GCM sends it, and the msg extra becomes the
		// notification text.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(m_app.getPackageName()).putExtra("msg", "Hello");
		return messageType == null ? intent : intent.putExtra("message_type", messageType);
	}

	/** Waits until the AsyncTasks queued so far have run (they run one after another). */
	static void awaitBackgroundTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this latch task runs only after every task
		// queued before it; the wait is capped at 30 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertEquals(true, done.await(30, TimeUnit.SECONDS));
	}

	static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		// Splits a form-encoded body into pairs and URL-decodes each key and value as UTF-8; a
		// repeated key keeps its last value.
		for (String pair : body.split("&")) {
			String[] parts = pair.split("=", 2);
			form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
		}
		return form;
	}
}
