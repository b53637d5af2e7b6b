// Stand-in for the MobileAppTracker (Tune) SDK's MobileAppTracker: the tracker instance that logs sessions and events.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	public static final String TAG = "MobileAppTracker";

	private static MobileAppTracker s_Instance = null;

	private final String m_advertiserId;
	private final String m_conversionKey;
	private String m_userId = null;

	private MobileAppTracker(String advertiserId, String conversionKey) {
		m_advertiserId = advertiserId;
		m_conversionKey = conversionKey;
	}

	public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		Log.d(TAG, "init " + context + " " + advertiserId + " " + conversionKey);
		s_Instance = new MobileAppTracker(advertiserId, conversionKey);
		return s_Instance;
	}

	public static synchronized MobileAppTracker getInstance() {
		return s_Instance;
	}

	public void setReferralSources(Activity activity) {
		Log.d(TAG, "setReferralSources " + activity);
	}

	/**
	 * This only logs, while the Tune SDK's measureSession and measureEvent report to its servers.
	 */
	public synchronized void measureSession() {
		Log.d(TAG, "measureSession " + m_advertiserId + " " + m_userId);
	}

	public synchronized void setUserId(String userId) {
		Log.d(TAG, "setUserId " + userId);
		m_userId = userId;
	}

	public void measureEvent(MATEvent event) {
		Log.d(TAG, "measureEvent " + event.getEventName() + " " + event.getRevenue() + " "
				+ event.getCurrencyCode() + " " + event.getEventItems());
	}
}
