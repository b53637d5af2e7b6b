// Stand-in for Amazon IAP's Receipt: the receipt id and sku of one purchase.
package com.amazon.device.iap.model;

public final class Receipt {
	private final String m_receiptId;
	private final String m_sku;

	public Receipt(String receiptId, String sku) {
		m_receiptId = receiptId;
		m_sku = sku;
	}

	public String getReceiptId() {
		return m_receiptId;
	}

	public String getSku() {
		return m_sku;
	}

	public boolean isCanceled() {
		return false;
	}

	@Override
	public String toString() {
		return "Receipt(" + m_receiptId + ", " + m_sku + ")";
	}
}
