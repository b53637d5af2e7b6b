// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: Play services are missing on the device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public GooglePlayServicesNotAvailableException(String message) {
		super(message);
	}
}
