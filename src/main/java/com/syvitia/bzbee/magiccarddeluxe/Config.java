/*
 * Holds placeholder Tapjoy and Obravik credentials as constants, returned unchanged by static
 * getters. No getter checks whether a placeholder is still in place, so callers get these strings
 * until they are edited here.
 */
package com.syvitia.bzbee.magiccarddeluxe;

/**
 * Keys of the outside services, to be replaced with the real ones.
 */
public class Config {

	private static final String TAPJOY_ID = "YOUR_TAPJOY_ID";
	private static final String TAPJOY_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";
	private static final String OBRAVIK_APP_ID = "YOUR_OBRAVIK_APP_ID";
	private static final String OBRAVIK_SECURITY_KEY = "YOUR_OBRAVIK_SECURITY_KEY";

	public static String getTapjoyId() {
		return TAPJOY_ID;
	}

	public static String getTapjoySecretKey() {
		return TAPJOY_SECRET_KEY;
	}

	public static String getObravikAppId() {
		return OBRAVIK_APP_ID;
	}

	public static String getObravikSecurityKey() {
		return OBRAVIK_SECURITY_KEY;
	}
}
