/*
 * Tests in-app billing as the game drives it through messages. Message 10029 hands over role info,
 * 10015 requests an item, and the answer comes back as 10016 with a result int and a text. Side
 * effects are checked through log lines that ShadowLog captures under each library's tag. Game
 * data 7 is set to jp before each test, and one test switches it to de to show that purchase
 * tracking happens only for jp.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.payment.IabHelper;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;
import com.syvitia.sdk.payment.IGGPayment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {

	/**
	 * Role info is the IGG id followed by a key built from it, so igg42 sends key-igg42, which the
	 * payment setup then logs.
	 */
	static void roleInfo(String iggId) {
		Game.send(10029, out -> {
			out.writeString(iggId);
			out.writeString("key-" + iggId);
		});
	}

	/**
	 * Writes a billing request payload: item id, price as a float, then the string Gems, in the
	 * order the handler reads them.
	 */
	static void request(RawDataOutputStream out, String itemId, float priceEn) {
		out.writeString(itemId);
		out.writeFloat(priceEn);
		out.writeString("Gems");
	}

	/**
	 * Returns the messages of all lines logged under this tag so far; the list grows through a
	 * test, so counts include earlier steps.
	 */
	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Before
	public void japan() {
		Game.data(7, "jp");
	}

	@Test
	public void roleInfoSetsUpThePaymentAndAnUnpaidItemFails() throws Exception {
		Game.start();
		roleInfo("igg42");
		assertEquals("igg42", HandlerMisc.getInstance().getCurrentIggId());
		assertTrue(logs("IGGSDK").contains("setPaymentKey key-igg42"));

		Game.send(10015, out -> request(out, "gem_1", 1.5f));
		RawDataInputStream reply = Game.await(10016);
		// With nothing marked paid, the request answers result 1 and the text carries code 2 with
		// PAYMENT_NOT_MADE.
		assertEquals(1, reply.readInt());
		assertEquals("2 PAYMENT_NOT_MADE(unpaid)", reply.readString());
		assertTrue(logs("IGGPayment").contains("pay gem_1 iggId=igg42,characterId=0,serverId=0 gameId=1051 iggId=igg42"));
	}

	@Test
	public void aPaidItemSucceedsIsLoggedToFacebookAndMeasuredOnlyInJp() throws Exception {
		Game.start();
		roleInfo("igg7");
		// Marking the item paid makes the request below answer result 0.
		IGGPayment.markPaid("gem_jp");
		Game.send(10015, out -> request(out, "gem_jp", 2.5f));
		RawDataInputStream reply = Game.await(10016);
		assertEquals(0, reply.readInt());
		assertEquals("0", reply.readString());
		assertTrue(logs("AppEventsLogger").contains("logPurchase 2.5 USD fb_content_id=gem_jp"));
		// Exactly one tracking event after the jp purchase.
		assertEquals(1, logs("MobileAppTracker").stream().filter(m -> m.startsWith("measureEvent purchase 2.5 USD")).count());

		Game.data(7, "de");
		IGGPayment.markPaid("gem_de");
		Game.send(10015, out -> request(out, "gem_de", 4f));
		assertEquals(0, Game.await(10016).readInt());
		assertTrue(logs("AppEventsLogger").contains("logPurchase 4.0 USD fb_content_id=gem_de"));
		// The count is still one after the de purchase, so the region is read at each purchase and
		// de is not tracked, while the Facebook purchase log happens for both.
		assertEquals(1, logs("MobileAppTracker").stream().filter(m -> m.startsWith("measureEvent")).count());
	}

	/** While a purchase is in flight its result is claimed by billing; other results go on. */
	@Test
	public void activityResultsGoToBillingFirst() throws Exception {
		MagicCardDeluxe activity = Game.start();
		roleInfo("igg9");
		RawDataOutputStream out = new RawDataOutputStream();
		request(out, "gem_9", 1f);
		// Calling the handler directly starts a purchase without awaiting its answer, so a
		// purchase is in flight when the activity result below arrives.
		HandlerBilling.getInstance().onRequestBilling(10015, new RawDataInputStream(out.getBytes()));

		activity.onActivityResult(IabHelper.REQUEST_CODE, Activity.RESULT_OK, new Intent());
		assertTrue(logs("IabHelper").stream().anyMatch(m -> m.startsWith("handleActivityResult 10001 -1") && m.endsWith("-> true")));
		// Billing claims the result, so the Facebook callback manager never sees it.
		assertTrue(logs("CallbackManagerImpl").stream().noneMatch(m -> m.startsWith("onActivityResult")));

		// The in-flight purchase then ends unpaid with result 1.
		assertEquals(1, Game.await(10016).readInt());
		// With no purchase in flight, billing declines the same result and it goes on to the
		// callback manager; the game gets no second answer.
		activity.onActivityResult(IabHelper.REQUEST_CODE, Activity.RESULT_OK, new Intent());
		assertTrue(logs("IabHelper").stream().anyMatch(m -> m.endsWith("-> false")));
		assertTrue(logs("CallbackManagerImpl").stream().anyMatch(m -> m.startsWith("onActivityResult 10001 -1")));
		assertFalse(Game.received(10016));
	}
}
