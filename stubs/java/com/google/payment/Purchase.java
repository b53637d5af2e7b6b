// Stand-in for the in-app billing helper's Purchase: the sku and order id of one payment.
package com.google.payment;

public class Purchase {
	private final String m_sku;
	private final String m_orderId;

	public Purchase(String sku, String orderId) {
		m_sku = sku;
		m_orderId = orderId;
	}

	public String getSku() {
		return m_sku;
	}

	public String getOrderId() {
		return m_orderId;
	}

	@Override
	public String toString() {
		return "Purchase(" + m_sku + ", " + m_orderId + ")";
	}
}
