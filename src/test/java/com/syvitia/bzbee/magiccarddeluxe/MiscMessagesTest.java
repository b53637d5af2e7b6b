/*
 * Drives a started game activity through the Game helper, one message at a time, with each payload
 * written field by field. It then checks what reaches Android: started activities, the clipboard,
 * log output, reply messages the game awaits, and static queries for network type, device id and
 * installed packages. Each test starts its own activity with Game.start, then sends a message or
 * calls an activity method, and reads the outcome back through Robolectric shadows.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MiscMessagesTest {

	/**
	 * Message 10038 carries three strings in this order: recipient, subject and body. Both mail
	 * tests send the same message, so only the installed apps differ between them.
	 */
	private static void sendMail() {
		Game.send(10038, out -> {
			out.writeString("help@example.com");
			out.writeString("Card lost");
			out.writeString("Where is my card?");
		});
	}

	@Test
	public void mailGoesToTheMailApp() throws Exception {
		MagicCardDeluxe activity = Game.start();
		ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
		// The filter must match an ACTION_SENDTO intent with a mailto data URI in the default
		// category. Without it the shadow package manager resolves no app, and the test would take
		// the no-app path instead.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("mailto");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, filter);

		sendMail();

		// The recipient becomes the mailto data URI, while subject and body travel as extras.
		// Reply 10039 must stay unsent, because it belongs only to the no-app case.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("mailto:help@example.com", intent.getDataString());
		assertEquals("Card lost", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Where is my card?", intent.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(Game.received(10039));
	}

	@Test
	public void mailWithoutAMailAppTellsTheGame() throws Exception {
		MagicCardDeluxe activity = Game.start();
		sendMail();

		// With nothing registered for mailto, the game gets message 10039 instead. The check below
		// also confirms that no ACTION_VIEW intent was started.
		Game.await(10039);
		WebDialogTest.assertNothingViewedOutside(activity);
	}

	@Test
	public void copiedTextIsReadBackForTheGame() throws Exception {
		Game.start();
		// Message 10110 puts the string on the clipboard. The non-ASCII letter checks that the
		// text survives the payload encoding in both directions.
		Game.send(10110, out -> out.writeString("code-7 ü"));

		// getClipboardString runs on its own thread while the loop pumps the main looper 10 ms at
		// a time until the task is done. Any work the read posts to the main thread is therefore
		// run while the test waits.
		FutureTask<String> read = new FutureTask<>(MagicCardDeluxe::getClipboardString);
		new Thread(read).start();
		while (!read.isDone())
			Game.run(10);
		assertEquals("code-7 ü", read.get());
	}

	@Test
	public void tapjoyActionCompletes() {
		Game.start();
		Game.send(10120, out -> out.writeString("action-42"));

		// The only observable result is a log line with the action id appended after
		// actionComplete.
		assertTrue(ShadowLog.getLogsForTag("TapjoyConnect").stream()
				.anyMatch(log -> log.msg.equals("actionComplete action-42")));
	}

	@Test
	public void sendingRequestIsAnsweredUnsupported() throws Exception {
		Game.start();
		// Payload of 10024: a boolean, a long id, a name, a one-letter string and an address.
		// Reply 10025 must start with the int 2 followed by a non-empty text, which this test
		// takes as the unsupported answer.
		Game.send(10024, out -> {
			out.writeBoolean(false);
			out.writeLong(9000000001L);
			out.writeString("Ann");
			out.writeString("f");
			out.writeString("ann@example.com");
		});

		RawDataInputStream reply = Game.await(10025);
		assertEquals(2, reply.readInt());
		assertFalse(reply.readString().isEmpty());
	}

	@Test
	public void networkTypeIsTheActiveNetworksOrMinusOne() {
		MagicCardDeluxe activity = Game.start();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is replaced in turn, and getNetworkType must report each one's type
		// constant. With no active network the method returns -1 instead of failing.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_WIFI, MagicCardDeluxe.getNetworkType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_MOBILE, MagicCardDeluxe.getNetworkType());

		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, MagicCardDeluxe.getNetworkType());
	}

	@Test
	public void imeiFallsBackToTheAndroidIdWhenTheDeviceIdIsRefused() {
		MagicCardDeluxe activity = Game.start();
		// Denying the phone-state permission makes the device-id lookup refuse, so getIMEI must
		// return the ANDROID_ID value stored just before.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);

		assertEquals("a1b2c3", Initializer.getIMEI(activity));
	}

	@Test
	public void packageIsInstalledOnlyWhenTheDeviceHasIt() {
		MagicCardDeluxe activity = Game.start();
		// applicationInfo is given the same package name, so the shadow package manager holds a
		// complete entry. The second query checks that a package never installed reports false.
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		line.applicationInfo = new ApplicationInfo();
		line.applicationInfo.packageName = line.packageName;
		shadowOf(activity.getPackageManager()).installPackage(line);

		assertTrue(MagicCardDeluxe.isPackageInstalled("jp.naver.line.android"));
		assertFalse(MagicCardDeluxe.isPackageInstalled("com.twitter.android"));
	}

	@Test
	public void restartLaunchesTheGameAgainOnTopOfItsTask() {
		MagicCardDeluxe activity = Game.start();
		activity.restart();

		// restart must start MagicCardDeluxe itself with FLAG_ACTIVITY_CLEAR_TOP set, so that
		// activities above it in the task are cleared rather than stacked.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MagicCardDeluxe.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
