/*
 * Tests the share request the game sends as message 10100: a platform number, then title, caption,
 * description, link and image URL. It is answered by 10101 with a result int and an error text.
 * Platform 1 opens the Facebook share dialog for result, which maps to 0 for a post, 2 for a
 * cancel, and 1 with the error text for a failure. Platforms 5, 13 and 2 send a text/plain share
 * to a fixed package that must be installed; a missing app or an unknown platform answers 1 with a
 * message.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.share.widget.ShareDialog;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class HandlerPlatformShareTest {

	/**
	 * Field order must match what the share handler reads; the caption is sent but is not among
	 * the values checked below.
	 */
	private static void share(int platform) {
		Game.send(10100, out -> {
			out.writeInt(platform);
			out.writeString("Deck");
			out.writeString("caption");
			out.writeString("Join me");
			out.writeString("https://game.example/invite");
			out.writeString("https://game.example/card.png");
		});
	}

	private static void assertAnswer(int result, String error) throws InterruptedException {
		RawDataInputStream answer = Game.await(10101);
		assertEquals(result, answer.readInt());
		assertEquals(error, answer.readString());
	}

	private static IntentForResult facebookDialog(MagicCardDeluxe activity) {
		share(1);
		// The dialog is already started when share returns, since it is read here without waiting.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ShareDialog.REQUEST_CODE, started.requestCode);
		return started;
	}

	@Test
	public void facebookShareAnswersOkFromTheDialog() throws Exception {
		MagicCardDeluxe activity = Game.start();
		IntentForResult dialog = facebookDialog(activity);
		assertEquals(ShareDialog.ACTION_SHARE, dialog.intent.getAction());
		assertEquals("Deck", dialog.intent.getStringExtra("contentTitle"));
		assertEquals("Join me", dialog.intent.getStringExtra("contentDescription"));
		assertEquals("https://game.example/invite", dialog.intent.getStringExtra("contentUrl"));
		assertEquals("https://game.example/card.png", dialog.intent.getStringExtra("imageUrl"));

		// An OK result with a postId is a successful post: result 0 and an empty error.
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
		assertAnswer(0, "");
	}

	@Test
	public void facebookShareCancelledOrFailed() throws Exception {
		MagicCardDeluxe activity = Game.start();
		shadowOf(activity).receiveResult(facebookDialog(activity).intent, Activity.RESULT_CANCELED, null);
		assertAnswer(2, "");

		// An OK result carrying an error extra counts as a failure, and its text is answered back.
		shadowOf(activity).receiveResult(facebookDialog(activity).intent, Activity.RESULT_OK,
				new Intent().putExtra("error", "network down"));
		assertAnswer(1, "network down");
	}

	@Test
	public void twitterLineAndGoogleShareToTheirApps() throws Exception {
		MagicCardDeluxe activity = Game.start();
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		// Each platform number pairs with the package at the same index.
		int[] platforms = { 5, 13, 2 };
		String[] apps = { "com.twitter.android", "jp.naver.line.android", "com.google.android.apps.plus" };
		for (int i = 0; i < platforms.length; i++) {
			ComponentName composer = new ComponentName(apps[i], apps[i] + ".Composer");
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("text/plain");
			// Registers a composer activity with an ACTION_SEND text/plain filter, so the package
			// counts as installed and can take the share.
			packages.addActivityIfNotPresent(composer);
			packages.addIntentFilterForActivity(composer, filter);

			share(platforms[i]);
			Intent sent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(apps[i], sent.getPackage());
			assertEquals("text/plain", sent.getType());
			// The shared text is the description and the link joined by a space.
			assertEquals("Join me https://game.example/invite", sent.getStringExtra(Intent.EXTRA_TEXT));
			assertAnswer(0, "");
		}
	}

	@Test
	public void missingAppOrUnknownPlatformFails() throws Exception {
		MagicCardDeluxe activity = Game.start();
		shadowOf(activity).clearNextStartedActivities();
		// With no app registered for it, platform 13 fails naming its package, and platform 7 is
		// unsupported; neither starts an activity.
		share(13);
		assertAnswer(1, "jp.naver.line.android is not installed");
		share(7);
		assertAnswer(1, "unsupported platform 7");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
