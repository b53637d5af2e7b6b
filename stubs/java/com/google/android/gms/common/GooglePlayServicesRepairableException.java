// Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services need an update or repair by the user.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	private static final long serialVersionUID = 1L;

	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
