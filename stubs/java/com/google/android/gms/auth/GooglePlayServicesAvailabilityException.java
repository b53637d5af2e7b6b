// Stand-in for Google Play services' GooglePlayServicesAvailabilityException: a token request that needs Play services fixed first.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	private static final long serialVersionUID = 1L;

	public GooglePlayServicesAvailabilityException(String message, Intent intent) {
		super(message, intent);
	}
}
