/*
 * Robolectric test of deep links that open the rewards page in the web dialog. A link in the start
 * intent is held until enterLobby sends request 10026. The dialog then loads REWARDS with the
 * link's query copied over, and a second lobby entry does not reopen it. A deferred link set
 * through AppLinkData opens straight away on the next start, because the lobby flag is already
 * set.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.facebook.applinks.AppLinkData;
import com.torbezo.gp.deckheroesjp.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts with no lobby entered: HandlerMisc.hasEnterLobby stays true once set, so DeferredDeepLinkTest has its own JVM. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
	static final String LINK = "com.torbezo.gp.deckheroesjp://rewards";
	static final String REWARDS = "http://127.0.0.1:8080/rewards";

	static void enterLobby() {
		Game.send(10026, out -> {
			out.writeBoolean(true);
			out.writeInt(3);
		});
	}

	static Dialog web(MagicCardDeluxe activity) {
		return WebDialogTest.dialog(activity, "m_dlgWebView");
	}

	static String loaded(MagicCardDeluxe activity) {
		return WebDialogTest.loaded(web(activity), R.id.webViewSop);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Waits at most about 5 seconds of wall time, in steps of Game.run(10), and returns either
		// way. The caller asserts afterwards.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Game.run(10);
	}

	static MagicCardDeluxe startWith(String link) {
		return Game.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	@Test
	public void startLinkOpensOnceWhenTheLobbyIsEnteredAndDeferredLinksThenAtOnce() throws Exception {
		MagicCardDeluxe activity = startWith(LINK + "?campaign=spring&code=a%20b");
		assertFalse(HandlerMisc.hasEnterLobby());
		assertFalse(web(activity).isShowing());

		enterLobby();
		assertTrue(HandlerMisc.hasEnterLobby());
		assertTrue(web(activity).isShowing());
		// The query is passed on still encoded, so %20 stays %20 rather than becoming '+'.
		assertEquals(REWARDS + "?campaign=spring&code=a%20b", loaded(activity));

		web(activity).hide();
		enterLobby();
		// The hidden dialog stays hidden after the second lobby entry, so the start link is used
		// only once.
		assertFalse(web(activity).isShowing());

		AppLinkData.setDeferredAppLink(Uri.parse(LINK + "?campaign=late"));
		MagicCardDeluxe again = Game.start();
		waitFor(() -> web(again).isShowing());
		assertTrue(web(again).isShowing());
		assertEquals(REWARDS + "?campaign=late", loaded(again));
	}
}
