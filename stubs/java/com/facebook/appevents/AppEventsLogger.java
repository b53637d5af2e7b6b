// Stand-in for the Facebook SDK's AppEventsLogger: logs app activation and purchases.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
	public static final String TAG = "AppEventsLogger";

	private final Context m_context;

	private AppEventsLogger(Context context) {
		m_context = context;
	}

	public static AppEventsLogger newLogger(Context context) {
		Log.d(TAG, "newLogger " + context);
		return new AppEventsLogger(context);
	}

	/**
	 * This only logs, while the Facebook SDK's activateApp records an app activation event for the
	 * app.
	 */
	public static void activateApp(Context context) {
		Log.d(TAG, "activateApp " + context);
	}

	public static void deactivateApp(Context context) {
		Log.d(TAG, "deactivateApp " + context);
	}

	@SuppressWarnings("deprecation")
	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		StringBuilder params = new StringBuilder();
		if (parameters != null) {
			List<String> keys = new ArrayList<String>(parameters.keySet());
			Collections.sort(keys);
			for (String key : keys) {
				if (params.length() > 0)
					params.append(',');
				params.append(key).append('=').append(parameters.get(key));
			}
		}
		Log.d(TAG, "logPurchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + params);
	}
}
