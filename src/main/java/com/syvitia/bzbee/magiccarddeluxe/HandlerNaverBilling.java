package com.syvitia.bzbee.magiccarddeluxe;

/**
 * Billing for the Korean Naver channel. No Naver store client is part of the game, so purchases go
 * through the same payment as HandlerGGPBilling; only the instance is its own.
 */
public class HandlerNaverBilling extends HandlerGGPBilling {

	public static final String TAG = "HandlerNaverBilling";

	private static HandlerNaverBilling s_Instance = new HandlerNaverBilling();

	public static HandlerNaverBilling getInstance() {
		return s_Instance;
	}
}
