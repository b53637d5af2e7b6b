/*
 * Checks deep-link handling: a deferred app link set before start is stored on the activity but
 * opens no web view until the lobby is entered. After that, the rewards page loads with the link's
 * query kept. Later starts by link open at once, while a link to another path shows no web view.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static com.syvitia.bzbee.magiccarddeluxe.DeepLinkTest.LINK;
import static com.syvitia.bzbee.magiccarddeluxe.DeepLinkTest.REWARDS;
import static com.syvitia.bzbee.magiccarddeluxe.DeepLinkTest.loaded;
import static com.syvitia.bzbee.magiccarddeluxe.DeepLinkTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.facebook.applinks.AppLinkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeferredDeepLinkTest {

	@Test
	public void deferredLinkWaitsForTheLobbyAndStartLinksThenOpenAtOnce() throws Exception {
		AppLinkData.setDeferredAppLink(Uri.parse(LINK + "?campaign=deferred"));
		MagicCardDeluxe activity = Game.start();
		// The deferred link is filled in some time after start, so the test polls until
		// m_deep_link is set rather than asserting right away.
		DeepLinkTest.waitFor(() -> !activity.m_deep_link.isEmpty());
		assertEquals(LINK + "?campaign=deferred", activity.m_deep_link);
		assertFalse(web(activity).isShowing());

		DeepLinkTest.enterLobby();
		assertTrue(web(activity).isShowing());
		// The query carries over, so LINK?campaign=deferred opens REWARDS?campaign=deferred.
		assertEquals(REWARDS + "?campaign=deferred", loaded(activity));

		MagicCardDeluxe shop = DeepLinkTest.startWith("com.torbezo.gp.deckheroesjp://shop?item=3");
		assertFalse(web(shop).isShowing());

		MagicCardDeluxe again = DeepLinkTest.startWith(LINK + "?campaign=mail");
		assertTrue(web(again).isShowing());
		assertEquals(REWARDS + "?campaign=mail", loaded(again));
	}
}
