/*
 * Each successful store answer first records the user id in the shared AmazonIapManager. A
 * successful purchase then stores its receipt there and sends it to HandlerAmazonBilling. A failed
 * purchase is reported to the game as a billing response with code 1. A purchase-updates answer
 * does the same for every receipt that is not cancelled, but it only sends receipts the manager
 * still holds as PAID. It keeps asking for further pages while the store reports more.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocBillingResponse;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;

/**
 * Receives the Amazon store's answers: keeps the user id and paid receipts in the manager and hands
 * each paid receipt to HandlerAmazonBilling for the server to fulfil.
 */
public class AmazonPurchasingObserver implements PurchasingListener {

	public static final String TAG = "AmazonPurchasingObserver";

	private AmazonIapManager m_iapManager = null;

	public AmazonPurchasingObserver(AmazonIapManager iapManager) {
		m_iapManager = iapManager;
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		Log.d(TAG, "onUserDataResponse: " + response.getRequestStatus());
		if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
			m_iapManager.setAmazonUserId(response.getUserData().getUserId());
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		PurchaseResponse.RequestStatus status = response.getRequestStatus();
		Log.d(TAG, "onPurchaseResponse: " + status);
		if (status == PurchaseResponse.RequestStatus.SUCCESSFUL) {
			String userId = response.getUserData().getUserId();
			m_iapManager.setAmazonUserId(userId);

			Receipt receipt = response.getReceipt();
			m_iapManager.addPaidReceipt(receipt);
			HandlerAmazonBilling.getInstance().purchaseAsyncTask(receipt, userId);
		} else {
			// The error text is the status name, for example "FAILED". A failed purchase stores
			// nothing in the manager.
			MsgMgr.getInstance().sendMessage(new MsgLocBillingResponse(1, status.toString()));
		}
	}

	/**
	 * Receipts paid earlier and not yet fulfilled (not cancelled ones) are handed on like new
	 * purchases.
	 */
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		Log.d(TAG, "onPurchaseUpdatesResponse: " + response.getRequestStatus());
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			return;
		}

		String userId = response.getUserData().getUserId();
		m_iapManager.setAmazonUserId(userId);

		for (Receipt receipt : response.getReceipts()) {
			if (receipt.isCanceled()) {
				continue;
			}
			// Storing comes before the state check below, so a receipt seen for the first time
			// reads back as PAID and is sent on.
			m_iapManager.addPaidReceipt(receipt);
			// addPaidReceipt keeps an existing record untouched. A receipt already marked
			// FULFILLED or UNAVAILABLE in this session is therefore skipped, not fulfilled twice.
			if (m_iapManager.getReceiptState(receipt.getReceiptId()) == AmazonIapManager.PurchaseStatus.PAID) {
				HandlerAmazonBilling.getInstance().purchaseAsyncTask(receipt, userId);
			}
		}

		if (response.hasMore()) {
			// Passing false continues from where the last update left off. The next page arrives
			// in another call of this method, which repeats the loop above.
			PurchasingService.getPurchaseUpdates(false);
		}
	}
}
