/*
 * With data entries 7 and 3 set to "kr" and "3" before start, purchase request 10015 is handled by
 * HandlerNaverBilling and answered on 10016 with code 1 and the shown text. Only that handler
 * keeps the payment cache. Setting entry 3 back to "0" makes HandlerBilling.getInstance return the
 * GGP handler again, so the choice is made on each call.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaverBillingTest {

	@Test
	public void koreanChannel3PaysThroughNaverBilling() throws Exception {
		Game.data(7, "kr");
		Game.data(3, "3");
		Game.start();
		GooglePlayBillingTest.roleInfo("igg5");
		Game.send(10015, out -> GooglePlayBillingTest.request(out, "gem_kr", 1f));
		RawDataInputStream reply = Game.await(10016);
		assertEquals(1, reply.readInt());
		assertEquals("2 PAYMENT_NOT_MADE(unpaid)", reply.readString());

		assertSame(HandlerNaverBilling.getInstance(), HandlerBilling.getInstance());
		assertEquals("igg5", HandlerNaverBilling.getInstance().m_IggPaymentCache.iggId);
		assertNull(HandlerGGPBilling.getInstance().m_IggPaymentCache);
		Game.data(3, "0");
		assertSame(HandlerGGPBilling.getInstance(), HandlerBilling.getInstance());
	}
}
