/*
 * Tests Google account login as the game drives it. On start the activity hands the game the
 * Google accounts joined by "|". Message 10036 with an account name is answered by 10037 with a
 * result int, the account, a token and a text. Accounts are added through the AccountManager
 * shadow, and GoogleAuthUtil's consent flag makes the token fetch need a recovery activity, which
 * the tests complete or cancel through the activity shadow.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import libgame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class HandlerAccountTest {

	private static void addAccount(String name, String type) {
		// Only accounts of type com.google are expected to reach the game.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, type));
	}

	private static RawDataInputStream login(String account) throws InterruptedException {
		Game.send(10036, out -> out.writeString(account));
		return Game.await(10037);
	}

	@Test
	public void googleAccountsReachTheGameAndLoginAnswersAToken() throws Exception {
		addAccount("ann@gmail.com", "com.google");
		addAccount("other", "com.example");
		addAccount("bob@gmail.com", "com.google");
		Game.start();
		// Only the two com.google accounts are passed, in the order they were added; the other
		// type is left out.
		assertEquals("ann@gmail.com|bob@gmail.com", NativeGame.values.get("setAccounts"));

		RawDataInputStream answer = login("bob@gmail.com");
		// In these answers 1 means success and 3 means failure.
		assertEquals(1, answer.readInt());
		assertEquals("bob@gmail.com", answer.readString());
		// The token varies, so only its presence is checked.
		assertFalse(answer.readString().isEmpty());
		assertEquals("success", answer.readString());
	}

	@Test
	public void emptyOrUnknownAccountAnswersFailed() throws Exception {
		Game.start();
		RawDataInputStream answer = login("");
		// An empty name fails at once, with an empty account and token.
		assertEquals(3, answer.readInt());
		assertEquals("", answer.readString());
		assertEquals("", answer.readString());
		assertEquals("empty account name", answer.readString());

		answer = login("nobody@gmail.com");
		assertEquals(3, answer.readInt());
		assertEquals("nobody@gmail.com", answer.readString());
		assertEquals("", answer.readString());
		// An account that is not on the device fails with BadUsername, and the name is echoed
		// back.
		assertEquals("BadUsername", answer.readString());
	}

	/** Consent needed: the recovery activity starts; OK retries the login, a cancel answers 3. */
	@Test
	public void recoverableErrorStartsRecoveryThenRetriesOrFails() throws Exception {
		addAccount("cay@gmail.com", "com.google");
		MagicCardDeluxe activity = Game.start();
		// Clears activities the start may have launched, so the next one found is the recovery
		// screen.
		shadowOf(activity).clearNextStartedActivities();
		GoogleAuthUtil.setConsentNeeded("cay@gmail.com", true);

		Game.send(10036, out -> out.writeString("cay@gmail.com"));
		// The recovery launch may not have been posted yet, so the helper polls for it.
		IntentForResult recovery = awaitStartedForResult(activity);
		// 1001 is the request code the recovery result must come back with.
		assertEquals(1001, recovery.requestCode);
		assertEquals("com.google.android.gms.auth.CONSENT", recovery.intent.getAction());
		// No answer is sent while recovery is pending.
		assertFalse(Game.received(10037));

		// Turning consent off before OK lets the retried login get a token.
		GoogleAuthUtil.setConsentNeeded("cay@gmail.com", false);
		shadowOf(activity).receiveResult(recovery.intent, Activity.RESULT_OK, null);
		RawDataInputStream answer = Game.await(10037);
		assertEquals(1, answer.readInt());
		assertEquals("cay@gmail.com", answer.readString());
		assertFalse(answer.readString().isEmpty());

		GoogleAuthUtil.setConsentNeeded("cay@gmail.com", true);
		Game.send(10036, out -> out.writeString("cay@gmail.com"));
		recovery = awaitStartedForResult(activity);
		// A cancel answers failure with an empty account and token, and nothing further is
		// started.
		shadowOf(activity).receiveResult(recovery.intent, Activity.RESULT_CANCELED, null);
		answer = Game.await(10037);
		assertEquals(3, answer.readInt());
		assertEquals("", answer.readString());
		assertEquals("", answer.readString());
		assertEquals("activity result failed", answer.readString());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	private static IntentForResult awaitStartedForResult(MagicCardDeluxe activity) throws InterruptedException {
		// Polls up to 1500 times, 10 ms apart, which is about 15 seconds, running the main looper
		// each time.
		for (int i = 0; i < 1500; i++) {
			Game.idle();
			IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			if (started != null)
				return started;
			Thread.sleep(10);
		}
		throw new AssertionError("no activity started for result");
	}
}
