// Stand-in for Amazon IAP's PurchasingService: answers user data, purchase and update requests on the main looper; items are unpaid unless markPaid.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
	public static final String TAG = "PurchasingService";

	private static PurchasingListener s_Listener = null;
	private static UserData s_UserData = null;
	private static final Set<String> s_PaidSkus = new HashSet<String>();
	// receipts bought but not yet fulfilled, by receipt id
	private static final Map<String, Receipt> s_PendingReceipts = new LinkedHashMap<String, Receipt>();

	private PurchasingService() {
	}

	public static synchronized void registerListener(Context context, PurchasingListener listener) {
		Log.d(TAG, "registerListener " + listener);
		s_Listener = listener;
	}

	// Test hook: purchases of this sku succeed from now on.
	public static synchronized void markPaid(String sku) {
		Log.d(TAG, "markPaid " + sku);
		s_PaidSkus.add(sku);
	}

	public static synchronized RequestId getUserData() {
		final RequestId requestId = new RequestId();
		Log.d(TAG, "getUserData " + requestId);
		final UserDataResponse response = new UserDataResponse(requestId,
				UserDataResponse.RequestStatus.SUCCESSFUL, user());
		deliver(new Runnable() {
			@Override
			public void run() {
				PurchasingListener listener = listener();
				if (listener != null)
					listener.onUserDataResponse(response);
			}
		});
		return requestId;
	}

	/**
	 * reset is ignored here, and the list holds only receipts not yet passed to notifyFulfillment,
	 * with hasMore always false; Amazon's service with reset true returns the full purchase
	 * history.
	 */
	public static synchronized RequestId getPurchaseUpdates(boolean reset) {
		final RequestId requestId = new RequestId();
		Log.d(TAG, "getPurchaseUpdates " + reset + " " + requestId);
		List<Receipt> receipts = new ArrayList<Receipt>(s_PendingReceipts.values());
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
				PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, user(), false);
		deliver(new Runnable() {
			@Override
			public void run() {
				PurchasingListener listener = listener();
				if (listener != null)
					listener.onPurchaseUpdatesResponse(response);
			}
		});
		return requestId;
	}

	/**
	 * No purchase dialog appears in this stub: a sku never passed to markPaid answers FAILED at
	 * once, and a paid one gets a new random receipt id.
	 */
	public static synchronized RequestId purchase(String sku) {
		final RequestId requestId = new RequestId();
		Log.d(TAG, "purchase " + sku + " " + requestId);
		final PurchaseResponse response;
		if (s_PaidSkus.contains(sku)) {
			Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku);
			s_PendingReceipts.put(receipt.getReceiptId(), receipt);
			response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt, user());
		} else {
			response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, null, user());
		}
		deliver(new Runnable() {
			@Override
			public void run() {
				PurchasingListener listener = listener();
				if (listener != null)
					listener.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
		Log.d(TAG, "notifyFulfillment " + receiptId + " " + result);
		s_PendingReceipts.remove(receiptId);
	}

	private static synchronized PurchasingListener listener() {
		if (s_Listener == null)
			Log.d(TAG, "no listener registered, response dropped");
		return s_Listener;
	}

	private static UserData user() {
		if (s_UserData == null)
			s_UserData = new UserData(UUID.randomUUID().toString(), Locale.getDefault().getCountry());
		return s_UserData;
	}

	private static void deliver(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
