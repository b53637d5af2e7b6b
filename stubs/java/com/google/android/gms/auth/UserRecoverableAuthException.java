// Stand-in for Google Play services' UserRecoverableAuthException: a token request the user can fix through the intent it carries.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private static final long serialVersionUID = 1L;

	private final Intent m_intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		m_intent = intent;
	}

	public Intent getIntent() {
		return m_intent == null ? null : new Intent(m_intent);
	}
}
