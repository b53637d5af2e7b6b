// Stand-in for Amazon IAP's UserData: the Amazon user id and marketplace of the signed-in user.
package com.amazon.device.iap.model;

public final class UserData {
	private final String m_userId;
	private final String m_marketplace;

	public UserData(String userId, String marketplace) {
		m_userId = userId;
		m_marketplace = marketplace;
	}

	public String getUserId() {
		return m_userId;
	}

	public String getMarketplace() {
		return m_marketplace;
	}
}
