// Stand-in for the in-app billing helper's IabHelper: claims activity results of its own request code while a purchase is in flight.
package com.google.payment;

import android.content.Intent;
import android.util.Log;

public class IabHelper {
	public static final String TAG = "IabHelper";

	public static final int REQUEST_CODE = 10001;

	private boolean m_purchaseInFlight = false;

	public synchronized void setPurchaseInFlight(boolean inFlight) {
		Log.d(TAG, "setPurchaseInFlight " + inFlight);
		m_purchaseInFlight = inFlight;
	}

	public synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = requestCode == REQUEST_CODE && m_purchaseInFlight;
		Log.d(TAG, "handleActivityResult " + requestCode + " " + resultCode + " " + data + " -> " + handled);
		return handled;
	}
}
