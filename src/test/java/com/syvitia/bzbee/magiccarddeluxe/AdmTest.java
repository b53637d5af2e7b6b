/*
 * Robolectric tests of push messaging over ADM, each run after the Game.data call in amazonBuild.
 * A test starts the game, and runAdmHandler runs the service starts aimed at AdmMessageHandler. A
 * LocalServer on port 443 records the registration posts. The first test checks that the post
 * repeats at each start until the server answers 200, then stops. The second checks the
 * notification built from a message, and that enableNotify(false) suppresses it.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torbezo.gp.deckheroesjp.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdmTest {
	private static final String REGISTER = "/api/register_device.php";

	private final Application m_app = RuntimeEnvironment.getApplication();

	@Before
	public void amazonBuild() {
		Game.data(1, "5");
	}

	/** Runs the ADM handler for each start that the ADM receiver asked for, as the system does. */
	private void runAdmHandler() {
		Game.idle();
		Intent intent;
		// Service starts for other classes are taken off the queue and dropped. Each matching
		// start gets one create, startCommand and destroy cycle.
		while ((intent = shadowOf(m_app).getNextStartedService()) != null)
			if (AdmMessageHandler.class.getName().equals(intent.getComponent().getClassName()))
				Robolectric.buildService(AdmMessageHandler.class, intent).create().startCommand(0, 1).destroy();
	}

	@Test
	public void firstStartPostsItsNewIdInThatRunAndLaterStartsUntilThePostIsTaken() throws Exception {
		try (LocalServer server = new LocalServer(443, true)) {
			server.answer(REGISTER, 500, "");
			Game.start();
			runAdmHandler();
			GcmTest.awaitBackgroundTasks();
			// The id is read from the "registration_id" entry after the handler ran. The
			// assertions below therefore compare the posted reg_id with the stored one.
			String regId = m_app.getSharedPreferences("adm_stand_in", Context.MODE_PRIVATE).getString("registration_id", null);
			assertEquals(1, server.requests(REGISTER).size());
			Map<String, String> form = GcmTest.form(server.requests(REGISTER).get(0).body);
			assertEquals(regId, form.get("reg_id"));
			assertEquals("1051", form.get("gameid"));
			assertEquals("3", form.get("platform"));

			// From here the server accepts the post. The id is unchanged, so only the earlier 500
			// answer makes the second start post again.
			server.answer(REGISTER, 200, "ok");
			Game.start();
			runAdmHandler();
			GcmTest.awaitBackgroundTasks();
			assertEquals("a refused post is made again at the next start", 2, server.requests(REGISTER).size());
			assertEquals(regId, GcmTest.form(server.requests(REGISTER).get(1).body).get("reg_id"));

			Game.start();
			runAdmHandler();
			GcmTest.awaitBackgroundTasks();
			// A third start after a 200 answer adds no request, so the count stays at 2.
			assertEquals("once taken, the same id is posted no more", 2, server.requests(REGISTER).size());
		}
	}

	@Test
	public void messagesBecomeNotificationsUntilNotifyIsSwitchedOffForLaterStarts() {
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		Game.start();
		receive("Hello");
		Notification notification = shadowOf(nm).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
		assertEquals(m_app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_stat, notification.getSmallIcon().getResId());
		// Tapping the notification opens MagicCardDeluxe.
		assertEquals(MagicCardDeluxe.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		nm.cancelAll();
		// The switch is applied at a later start, which is why the game starts again before the
		// next message.
		HandlerAdm.getInstance().enableNotify(false);
		Game.start();
		receive("Hello");
		// cancelAll cleared the first notification, so a count of 0 means the second message
		// produced none.
		assertEquals(0, shadowOf(nm).size());
	}

	/** ADM delivers a message as a broadcast to the app's ADM receiver. */
	private void receive(String msg) {
		// The category is the package name, which addresses the broadcast to this app's receiver.
		m_app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").addCategory(m_app.getPackageName()).putExtra("msg", msg));
		runAdmHandler();
	}
}
