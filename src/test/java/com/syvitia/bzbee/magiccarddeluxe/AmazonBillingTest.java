/*
 * Robolectric tests of in-app purchases through the Amazon IAP library, each run after the
 * Game.data calls in amazon(). Each test starts the game, sets a role with
 * GooglePlayBillingTest.roleInfo, sends a purchase with buy and awaits reply 10016. That reply is
 * an int, 0 or 1, then a string. A LocalServer on port 443 records posts to CALLBACK and answers
 * with a JSON code. The tests check the posted form, the reply and, through the private iapManager
 * field, each receipt's state. The helpers are package-static so AmazonPurchaseUpdatesTest can
 * reuse them.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static com.syvitia.bzbee.magiccarddeluxe.AmazonIapManager.PurchaseStatus.FULFILLED;
import static com.syvitia.bzbee.magiccarddeluxe.AmazonIapManager.PurchaseStatus.UNAVAILABLE;
import static com.syvitia.bzbee.magiccarddeluxe.AmazonIapManager.PurchaseStatus.UNKNOWN;
import static com.syvitia.bzbee.magiccarddeluxe.GooglePlayBillingTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest {
	static final String CALLBACK = "/amazon_mobile/callback.php";

	static void buy(String sku) {
		Game.send(10015, out -> GooglePlayBillingTest.request(out, sku, 0.99f));
	}

	static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			// Each pair is split at its first '=' only, and both halves are URL-decoded. For
			// example, "a=b%3Dc" gives a → "b=c". A repeated name keeps its last value.
			String[] field = pair.split("=", 2);
			fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** The posts to the payment server's callback (the server may also get push registrations). */
	static List<LocalServer.Request> callbacks(LocalServer server) {
		return server.requests(CALLBACK);
	}

	static AmazonIapManager manager() throws Exception {
		Field field = HandlerAmazonBilling.class.getDeclaredField("iapManager");
		field.setAccessible(true);
		// Reads the iapManager field of the HandlerAmazonBilling singleton by reflection, so tests
		// can add receipts and read their states directly.
		return (AmazonIapManager) field.get(HandlerAmazonBilling.getInstance());
	}

	@Before
	public void amazon() {
		Game.data(1, "5");
		Game.data(4, "0");
	}

	@Test
	public void aPaidPurchaseIsPostedToThePaymentServerAndSucceeds() throws Exception {
		try (LocalServer server = new LocalServer(443, true)) {
			server.answer(CALLBACK, 200, "{\"code\":0,\"sn\":\"x\"}");
			Game.start();
			// After this start, the generic billing singleton is the Amazon handler.
			assertSame(HandlerAmazonBilling.getInstance(), HandlerBilling.getInstance());
			GooglePlayBillingTest.roleInfo("igg3");
			// At start the handler asks for user data but not for purchase updates here.
			// AmazonPurchaseUpdatesTest, set up differently, checks that it does.
			assertTrue(logs("PurchasingService").stream().anyMatch(m -> m.startsWith("getUserData")));
			assertTrue(logs("PurchasingService").stream().noneMatch(m -> m.startsWith("getPurchaseUpdates")));

			PurchasingService.markPaid("gem_2");
			buy("gem_2");
			RawDataInputStream reply = Game.await(10016);
			// Success is code 0 with an empty string.
			assertEquals(0, reply.readInt());
			assertEquals("", reply.readString());

			LocalServer.Request request = callbacks(server).get(0);
			assertEquals("POST", request.method);
			// The game id travels in the query string. All other fields travel in the form body.
			assertEquals(CALLBACK + "?gameid=1051", request.uri);
			Map<String, String> fields = form(request.body);
			assertEquals("gem_2", fields.get("sku"));
			assertEquals("gem_2", fields.get("product_id"));
			assertEquals("igg3", fields.get("u_id"));
			assertEquals("2", fields.get("v"));
			assertFalse(fields.get("receipt_id").isEmpty());
			// The same receipt id is posted twice, under receipt_id and under purchase_token.
			assertEquals(fields.get("receipt_id"), fields.get("purchase_token"));
			assertFalse(fields.get("amazon_user_id").isEmpty());
		}
	}

	@Test
	public void anUnpaidPurchaseFails() throws Exception {
		Game.start();
		GooglePlayBillingTest.roleInfo("igg4");
		buy("gem_unpaid");
		assertTrue(logs("PurchasingService").stream().anyMatch(m -> m.startsWith("purchase gem_unpaid")));
		RawDataInputStream reply = Game.await(10016);
		// Without markPaid for this sku, the purchase call is made, as the log shows, and the
		// reply is code 1 with FAILED.
		assertEquals(1, reply.readInt());
		assertEquals("FAILED", reply.readString());
	}

	/** A receipt held unfulfilled goes to the server instead of a new purchase; each answer code maps to its reply. */
	@Test
	public void serverCodesMapToRepliesAndReceiptStates() throws Exception {
		// Each row holds the server code, the expected reply int, the expected reply string and
		// the expected receipt state. For example, -4 gives 1 with "data validation fails" and
		// leaves the receipt UNKNOWN. -99 also gives 1 but marks the receipt FULFILLED. An
		// unlisted code such as 42 gives "failed code=42".
		Object[][] cases = { { 0, 0, "", FULFILLED }, { -1, 1, "amazon user id is null", UNAVAILABLE },
				{ -2, 1, "purchase token is null", UNAVAILABLE }, { -3, 1, "igg is null", UNAVAILABLE },
				{ -4, 1, "data validation fails", UNKNOWN }, { -7, 1, "invalid sku", UNAVAILABLE },
				{ -97, 1, "receipt block", UNAVAILABLE }, { -99, 1, "receipt is fuliffed", FULFILLED },
				{ 1, 1, "Failed to parse token", UNAVAILABLE }, { 42, 1, "failed code=42", UNAVAILABLE } };
		try (LocalServer server = new LocalServer(443, true)) {
			Game.start();
			GooglePlayBillingTest.roleInfo("igg8");
			for (Object[] c : cases) {
				String receiptId = "receipt" + c[0];
				// Each row uses its own receipt id and sku, so a state left by an earlier row
				// cannot affect the next one.
				manager().addPaidReceipt(new Receipt(receiptId, "sku" + c[0]));
				server.answer(CALLBACK, 200, "{\"code\":" + c[0] + ",\"sn\":\"" + receiptId + "\"}");
				buy("sku" + c[0]);
				RawDataInputStream reply = Game.await(10016);
				assertEquals(receiptId, c[1], reply.readInt());
				assertEquals(c[2], reply.readString());
				assertEquals(receiptId, c[3], manager().getReceiptState(receiptId));
				// In every row the store is notified FULFILLED, even where the locally kept state
				// is UNAVAILABLE or UNKNOWN.
				assertTrue(logs("PurchasingService").contains("notifyFulfillment " + receiptId + " FULFILLED"));
			}
			// No row makes a new purchase call, because the held receipt for that sku is posted
			// instead.
			assertTrue(logs("PurchasingService").stream().noneMatch(m -> m.startsWith("purchase ")));
			// The user id is already known by the time the first callback is posted.
			assertFalse(form(callbacks(server).get(0).body).get("amazon_user_id").isEmpty());
		}
	}
}
