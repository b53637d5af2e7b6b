// Stand-in for the maker's payment SDK's IGGSDK: the shared SDK object that keeps the payment key.
package com.syvitia.sdk;

import android.util.Log;

public class IGGSDK {
	public static final String TAG = "IGGSDK";

	private static IGGSDK s_Instance = null;

	private String m_paymentKey = null;

	public static synchronized IGGSDK sharedInstance() {
		if (s_Instance == null)
			s_Instance = new IGGSDK();
		return s_Instance;
	}

	public synchronized void setPaymentKey(String paymentKey) {
		Log.d(TAG, "setPaymentKey " + paymentKey);
		m_paymentKey = paymentKey;
	}
}
