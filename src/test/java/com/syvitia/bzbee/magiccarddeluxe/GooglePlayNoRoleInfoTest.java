/*
 * Checks that a billing request before any role info answers result 1 with "iggpayment is null".
 * Once role info has been sent, a further activity start keeps the payment, so the next request
 * reaches it and fails only for being unpaid.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A process where billing comes before any role info. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayNoRoleInfoTest {

	@Test
	public void billingFailsUntilRoleInfoAndALaterStartKeepsThePayment() throws Exception {
		Game.start();
		Game.send(10015, out -> GooglePlayBillingTest.request(out, "gem_1", 1f));
		RawDataInputStream reply = Game.await(10016);
		assertEquals(1, reply.readInt());
		assertEquals("1(iggpayment is null)", reply.readString());

		GooglePlayBillingTest.roleInfo("igg1");
		Game.start();
		Game.send(10015, out -> GooglePlayBillingTest.request(out, "gem_1", 1f));
		reply = Game.await(10016);
		assertEquals(1, reply.readInt());
		assertEquals("2 PAYMENT_NOT_MADE(unpaid)", reply.readString());
	}
}
