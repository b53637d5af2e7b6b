// Stand-in for Google Play services' GoogleAuthUtil: hands out a random token per account and scope for Google accounts on the device.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GoogleAuthUtil {
	public static final String TAG = "GoogleAuthUtil";

	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	private static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

	private static final Set<String> s_ConsentNeeded = new HashSet<String>();
	// tokens by "account scope"
	private static final Map<String, String> s_Tokens = new HashMap<String, String>();

	private GoogleAuthUtil() {
	}

	// Test hook: while on, token requests for this account need the user's consent.
	public static synchronized void setConsentNeeded(String account, boolean needed) {
		Log.d(TAG, "setConsentNeeded " + account + " " + needed);
		if (needed)
			s_ConsentNeeded.add(account);
		else
			s_ConsentNeeded.remove(account);
	}

	public static String getToken(Context context, String account, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		Log.d(TAG, "getToken " + account + " " + scope);
		boolean bOnDevice = false;
		for (Account deviceAccount : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (deviceAccount.name.equals(account)) {
				bOnDevice = true;
				break;
			}
		}
		if (!bOnDevice)
			throw new GoogleAuthException("BadUsername");

		synchronized (GoogleAuthUtil.class) {
			if (s_ConsentNeeded.contains(account))
				throw new UserRecoverableAuthException("NeedPermission", new Intent(ACTION_CONSENT));

			// Tokens here are random UUIDs cached by account and scope, with no network call,
			// while Play services gets an OAuth token from Google's servers.
			String key = account + " " + scope;
			String token = s_Tokens.get(key);
			if (token == null) {
				token = UUID.randomUUID().toString();
				s_Tokens.put(key, token);
			}
			return token;
		}
	}
}
