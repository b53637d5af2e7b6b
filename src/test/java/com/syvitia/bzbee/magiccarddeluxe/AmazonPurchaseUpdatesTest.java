/*
 * Checks that a purchase whose callback got no usable answer is posted again at the next start,
 * then fulfilled. The first start buys before any answer is set for CALLBACK, waits for the post,
 * and confirms that no reply 10016 arrives. After the server is set to answer code 0, the second
 * start asks for purchase updates. It posts the same receipt id again, which produces a success
 * reply.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static com.syvitia.bzbee.magiccarddeluxe.AmazonBillingTest.CALLBACK;
import static com.syvitia.bzbee.magiccarddeluxe.AmazonBillingTest.callbacks;
import static com.syvitia.bzbee.magiccarddeluxe.AmazonBillingTest.form;
import static com.syvitia.bzbee.magiccarddeluxe.GooglePlayBillingTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A process whose store holds no unfulfilled receipt of other tests. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseUpdatesTest {

	@Test
	public void inEnvironment4APurchaseTheServerMissedIsSentAgainOnTheNextStart() throws Exception {
		Game.data(1, "5");
		Game.data(4, "4");
		try (LocalServer server = new LocalServer(443, true)) {
			Game.start();
			GooglePlayBillingTest.roleInfo("igg6");
			PurchasingService.markPaid("gem_6");
			AmazonBillingTest.buy("gem_6");
			// Polls with up to 150 rounds of Game.run(100) until the first callback appears.
			// Game.run(300) then gives a late reply time to show up before the check.
			for (int i = 0; i < 150 && callbacks(server).isEmpty(); i++)
				Game.run(100);
			Game.run(300);
			assertFalse(Game.received(10016));
			String receiptId = form(callbacks(server).get(0).body).get("receipt_id");

			server.answer(CALLBACK, 200, "{\"code\":0,\"sn\":\"" + receiptId + "\"}");
			Game.start();
			GooglePlayBillingTest.roleInfo("igg6");
			assertTrue(logs("PurchasingService").stream().anyMatch(m -> m.startsWith("getPurchaseUpdates false")));
			assertEquals(0, Game.await(10016).readInt());
			// Two posts in all, the missed one and its resend, and the assertion below confirms
			// they share one receipt id.
			assertEquals(2, callbacks(server).size());
			assertEquals(receiptId, form(callbacks(server).get(1).body).get("receipt_id"));
			assertTrue(logs("PurchasingService").contains("notifyFulfillment " + receiptId + " FULFILLED"));
		}
	}
}
