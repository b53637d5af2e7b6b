// Stand-in for the maker's payment SDK's IGGPayment: takes payments and reports them on the main looper; items are unpaid unless markPaid.
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.payment.IabHelper;
import com.google.payment.Purchase;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class IGGPayment {
	public static final String TAG = "IGGPayment";

	public enum PurchaseState {
		CURRENT_PURCHASE, PREVIOUS_PURCHASE, PREVIOUS_PURCHASE_RESUBMIT
	}

	public enum IGGPurchaseFailureType {
		PAYMENT_NOT_MADE, SETUP_FAILED, VERIFICATION_FAILED
	}

	public interface IGGPurchaseListener {
		void onIGGPurchasePreparingFinished(boolean success, String result);

		void onIGGPurchaseFinished(Purchase purchase, PurchaseState state);

		void onIGGPurchaseFailed(IGGPurchaseFailureType errType, Purchase purchase, PurchaseState state,
				String extraError);

		void onIGGPurchaseCanceled(Purchase purchase, PurchaseState state);
	}

	private static final Set<String> s_PaidItems = new HashSet<String>();

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final IGGPurchaseListener m_listener;
	private final IabHelper m_iabHelper = new IabHelper();
	private String m_gameId;
	private String m_iggId;
	private boolean m_disposed = false;

	// Test hook: payments for this item succeed from now on.
	public static void markPaid(String itemId) {
		Log.d(TAG, "markPaid " + itemId);
		synchronized (s_PaidItems) {
			s_PaidItems.add(itemId);
		}
	}

	private static boolean isPaid(String itemId) {
		synchronized (s_PaidItems) {
			return s_PaidItems.contains(itemId);
		}
	}

	public IGGPayment(Activity activity, String gameId, String iggId, IGGPurchaseListener listener) {
		Log.d(TAG, "IGGPayment " + gameId + " " + iggId);
		m_gameId = gameId;
		m_iggId = iggId;
		m_listener = listener;
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				m_listener.onIGGPurchasePreparingFinished(true, "setup succeeded");
			}
		});
	}

	public synchronized void setGameId(String gameId) {
		Log.d(TAG, "setGameId " + gameId);
		m_gameId = gameId;
	}

	public synchronized void setIggId(String iggId) {
		Log.d(TAG, "setIggId " + iggId);
		m_iggId = iggId;
	}

	public synchronized IabHelper getIABHelper() {
		return m_iabHelper;
	}

	@Override
	public synchronized void finalize() {
		Log.d(TAG, "finalize");
		m_disposed = true;
		m_iabHelper.setPurchaseInFlight(false);
	}

	public synchronized boolean pay(final String itemId, IGGPaymentPayload payload) {
		Log.d(TAG, "pay " + itemId + " " + payload + " gameId=" + m_gameId + " iggId=" + m_iggId);
		if (m_disposed || itemId == null || itemId.length() == 0)
			return false;

		m_iabHelper.setPurchaseInFlight(true);
		final boolean paid = isPaid(itemId);
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (IGGPayment.this) {
					if (m_disposed) {
						Log.d(TAG, "disposed, result of " + itemId + " dropped");
						return;
					}
					m_iabHelper.setPurchaseInFlight(false);
				}
				if (paid) {
					m_listener.onIGGPurchaseFinished(new Purchase(itemId, UUID.randomUUID().toString()),
							PurchaseState.CURRENT_PURCHASE);
				} else {
					m_listener.onIGGPurchaseFailed(IGGPurchaseFailureType.PAYMENT_NOT_MADE, null,
							PurchaseState.CURRENT_PURCHASE, "unpaid");
				}
			}
		});
		return true;
	}
}
