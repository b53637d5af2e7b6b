/*
 * Bridges the game's message system to the IGG payment SDK: a billing request message (10015)
 * starts a purchase, and the purchase listener turns each outcome into a MsgLocBillingResponse
 * with a numeric code. The payment object is created only inside updateIggPayment, which is
 * reached from role info or, on a later initialize, from the cached settings. Requests that arrive
 * before that are answered as not available. Price, item name and item id of the latest request
 * are kept in fields so the success callback can log the purchase to Facebook app events and, when
 * the language is "jp", to MobileAppTracker.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.payment.Purchase;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocBillingRequest;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocBillingResponse;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocRoleInfo;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.IGGPaymentPayload;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class HandlerGGPBilling extends HandlerBilling {

	public static final String TAG = "HandlerGGPBilling";
	public static final String NO_ERROR = "0";
	public static final String ERR_NOT_AVAILABLE = "1";
	public static final String ERR_FAILED = "2";

	/**
	 * Created eagerly as the one shared instance; initialize binds it to the activity.
	 */
	private static HandlerGGPBilling s_Instance = new HandlerGGPBilling();

	public static HandlerGGPBilling getInstance() {
		return s_Instance;
	}

	/**
	 * Set by initialize and passed to the IGGPayment constructor, so initialize has to run before
	 * role info arrives.
	 */
	private MagicCardDeluxe m_Activity = null;
	private IGGPayment m_IggPayment = null;
	/**
	 * Values of the most recent billing request, overwritten by each onRequestBilling and read
	 * later by the success callback.
	 */
	private float m_priceEn = 0;
	private String m_itemName = "";
	private String m_item_id = "";

	/**
	 * Last payment settings, reapplied when the handler is initialized again.
	 */
	public IggPaymentCache m_IggPaymentCache = null;

	@Override
	public boolean initialize(MagicCardDeluxe activity) {
		m_Activity = activity;

		// Drops any payment built against a previous activity; because updateIggPayment constructs
		// only when the field is null, the cached settings below then rebuild it against the new
		// activity.
		disposeIggPayment();

		if (m_IggPaymentCache != null)
			updateIggPayment(m_IggPaymentCache.gameId, m_IggPaymentCache.iggId,
					m_IggPaymentCache.androidPaymentKey);

		// Billing requests with message id 10015 are routed to onRequestBilling by its method
		// name.
		MsgMgr.getInstance()
				.registerMessage(10015, this,
						"onRequestBilling");

		return true;
	}

	private void updateIggPayment(String gameId, String iggId,
			String androidPaymentKey) {
		/*
		 * Creates the IGGPayment on first use, otherwise updates its game id
		 * and igg id.
		 */
		m_IggPaymentCache = new IggPaymentCache();
		// The cache object is replaced on every call and holds the last settings, which a later
		// initialize reapplies after disposing the payment.
		m_IggPaymentCache.gameId = gameId;
		m_IggPaymentCache.iggId = iggId;
		m_IggPaymentCache.androidPaymentKey = androidPaymentKey;

		IGGSDK.sharedInstance().setPaymentKey(
				m_IggPaymentCache.androidPaymentKey);
		// The listener below is attached once, at construction; later calls only change the key
		// and ids in place.
		if (m_IggPayment == null) {
			m_IggPayment = new IGGPayment(m_Activity,
					m_IggPaymentCache.gameId, m_IggPaymentCache.iggId,
					new IGGPayment.IGGPurchaseListener() {
						@Override
						public void onIGGPurchasePreparingFinished(
								boolean success, String result) {
							if (success)
								Log.d("billing", "iggpayment setup succeeded");
							else
								Log.d("billing", "iggpayment setup failed");

						}

						@Override
						public void onIGGPurchaseFinished(Purchase purchase,
								IGGPayment.PurchaseState state) {
							// Response codes by purchase state: success sends 0 for the current
							// purchase, 3 for a previous one and 5 for a resubmitted previous one;
							// failures send 1, 4 and 6 for the same states; a cancel always sends
							// 7.
							if (state == IGGPayment.PurchaseState.CURRENT_PURCHASE) {
								MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(
										0,
										NO_ERROR);
								MsgMgr.getInstance().sendMessage(msgResponse);

								// Uses the price and item id stored by onRequestBilling, so they
								// describe the most recent request, logged in US dollars.
								Bundle params = new Bundle();
								params.putString("fb_content_id", m_item_id);
								m_Activity.m_fbAppEventslogger.logPurchase(BigDecimal.valueOf(m_priceEn), Currency.getInstance("USD"), params);
								
								// Only when the language is "jp" is the purchase also measured
								// through MobileAppTracker.
								if(DataLayer.GetData(HandlerMisc.DATA_LANGUAGE).equals("jp"))
								{
									MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
									mobileAppTracker.setUserId("userId");
									MATEventItem eventItem = new MATEventItem(m_itemName).withQuantity(1)
											.withUnitPrice(m_priceEn)
											.withRevenue(m_priceEn);
									List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
									eventItems.add(eventItem);

									MATEvent purchaseEvent = new MATEvent("purchase")
											.withEventItems(eventItems).withRevenue(m_priceEn)
											.withCurrencyCode("USD");
									
									mobileAppTracker.measureEvent(purchaseEvent);
								}

							} else if (state == IGGPayment.PurchaseState.PREVIOUS_PURCHASE_RESUBMIT) {
								MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(
										5,
										NO_ERROR);
								MsgMgr.getInstance().sendMessage(msgResponse);
							} else if (state == IGGPayment.PurchaseState.PREVIOUS_PURCHASE) {
								MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(
										3,
										NO_ERROR);
								MsgMgr.getInstance().sendMessage(msgResponse);
							}

						}

						@Override
						public void onIGGPurchaseFailed(
								IGGPayment.IGGPurchaseFailureType errType,
								Purchase purchase,
								IGGPayment.PurchaseState state,
								String extraError) {
							// Extra detail is appended in parentheses: error type X with extra
							// "timeout" yields "2 X(timeout)", and a null extra yields "2 X".
							String strError = "";
							if (extraError != null)
								strError = "(" + extraError + ")";

							if (state == IGGPayment.PurchaseState.CURRENT_PURCHASE) {
								MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(
										1,
										ERR_FAILED + " "
												+ errType.toString() + strError);
								MsgMgr.getInstance().sendMessage(msgResponse);
							} else if (state == IGGPayment.PurchaseState.PREVIOUS_PURCHASE_RESUBMIT) {
								MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(
										6,
										ERR_FAILED + " "
												+ errType.toString() + strError);
								MsgMgr.getInstance().sendMessage(msgResponse);
							} else if (state == IGGPayment.PurchaseState.PREVIOUS_PURCHASE) {
								MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(
										4,
										ERR_FAILED + " "
												+ errType.toString() + strError);
								MsgMgr.getInstance().sendMessage(msgResponse);
							}
						}

						@Override
						public void onIGGPurchaseCanceled(Purchase purchase,
								IGGPayment.PurchaseState state) {
							MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(
									7,
									NO_ERROR);
							MsgMgr.getInstance().sendMessage(msgResponse);
						}
					});
		} else {
			IGGSDK.sharedInstance().setPaymentKey(
					m_IggPaymentCache.androidPaymentKey);
			m_IggPayment.setGameId(m_IggPaymentCache.gameId);
			m_IggPayment.setIggId(m_IggPaymentCache.iggId);
		}
	}

	@Override
	public void terminate() {
		// Only the payment is dropped; the cache and the message registration stay, so a later
		// initialize can rebuild it.
		disposeIggPayment();
	}

	@SuppressWarnings("deprecation")
	private void disposeIggPayment() {
		try {
			if (m_IggPayment != null) {
				// finalize is called directly, hence the deprecation suppression; if it throws,
				// the exception is printed and swallowed and the field keeps its reference.
				m_IggPayment.finalize();
				m_IggPayment = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestBilling(int msgId, RawDataInputStream dataReader) {
		MsgLocBillingRequest msg = new MsgLocBillingRequest(dataReader);

		if (m_IggPayment != null) {
			// Character and server ids are always "0"; only the IGG id varies per user.
			IGGPaymentPayload payLoad = new IGGPaymentPayload();
			payLoad.setIggId(HandlerMisc.getInstance().getCurrentIggId());
			payLoad.setCharacterId("0");
			payLoad.setServerId("0");

			// Stored before pay because the success callback reads them; a newer request replaces
			// them.
			m_priceEn = msg.priceEn;
			m_itemName = msg.itemName;
			m_item_id = msg.itemId;
			
			boolean bResult = m_IggPayment.pay(msg.itemId, payLoad);
			// A false return is answered at once with code 1; otherwise the outcome arrives later
			// through the listener.
			if (!bResult) {
				MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(
						1, ERR_NOT_AVAILABLE
								+ "(pay return false)");
				MsgMgr.getInstance().sendMessage(msgResponse);
			}

		} else {
			// Before role info has created the payment, every request gets code 1 with text
			// "1(iggpayment is null)".
			MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(
					1, ERR_NOT_AVAILABLE
							+ "(iggpayment is null)");
			MsgMgr.getInstance().sendMessage(msgResponse);

		}
	}

	/*
	 * Passes the activity result to the payment's in-app billing helper.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false when there is no payment or no helper, reporting the result as not
		// handled.
		if (m_IggPayment != null && m_IggPayment.getIABHelper() != null)
			return m_IggPayment.getIABHelper().handleActivityResult(requestCode,
					resultCode, data);
		return false;
	}

	@Override
	public void onMsgLocRoleInfo(MsgLocRoleInfo msg) {
		/*
		 * Applies the current game id, igg id and payment key from the role
		 * info to the payment.
		 */
		String gameId = HandlerMisc.getGameId();
		String iggId = HandlerMisc.getInstance().getCurrentIggId();
		String androidPaymentKey = msg.strAndroidPaymentKey;

		// This is the only path that can build the payment the first time, since initialize
		// rebuilds only from a cache that updateIggPayment itself fills.
		updateIggPayment(gameId, iggId, androidPaymentKey);
	}

	/**
	 * Plain holder for the three settings last passed to updateIggPayment.
	 */
	class IggPaymentCache {
		public String gameId;
		public String iggId;
		public String androidPaymentKey;
	}
}
