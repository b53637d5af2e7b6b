package com.syvitia.bzbee.magiccarddeluxe;

import android.util.Log;

import com.amazon.device.iap.model.Receipt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the Amazon user id and the receipts seen in this session, by receipt id, with their status.
 */
public class AmazonIapManager {

	public static final String TAG = "AmazonIapManager";

	public enum PurchaseStatus {
		/** paid at the store, not yet fulfilled by the game's server */
		PAID,
		FULFILLED,
		UNAVAILABLE,
		UNKNOWN
	}

	private Map<String, ReceiptRecord> m_receipts = new LinkedHashMap<String, ReceiptRecord>();
	private String m_amazonUserId = null;

	public String getAmazonUserId() {
		return m_amazonUserId;
	}

	public void setAmazonUserId(String amazonUserId) {
		m_amazonUserId = amazonUserId;
	}

	/**
	 * Keeps a paid receipt. A receipt already kept keeps its status, so it is not handed on twice.
	 */
	public void addPaidReceipt(Receipt receipt) {
		if (!m_receipts.containsKey(receipt.getReceiptId())) {
			m_receipts.put(receipt.getReceiptId(), new ReceiptRecord(receipt, PurchaseStatus.PAID));
		}
	}

	public PurchaseStatus getReceiptState(String receiptId) {
		ReceiptRecord record = m_receipts.get(receiptId);
		return record != null ? record.status : null;
	}

	/**
	 * A kept receipt for the sku that is paid and not yet fulfilled, or null.
	 */
	public Receipt getUnfulfillReceipt(String sku) {
		for (ReceiptRecord record : m_receipts.values()) {
			if (record.status == PurchaseStatus.PAID && record.receipt.getSku().equals(sku)) {
				return record.receipt;
			}
		}
		return null;
	}

	public void setReceiptState(String receiptId, PurchaseStatus status) {
		ReceiptRecord record = m_receipts.get(receiptId);
		if (record == null) {
			Log.d(TAG, "setReceiptState: unknown receipt " + receiptId + " " + status);
			return;
		}
		record.status = status;
	}

	private static class ReceiptRecord {
		public Receipt receipt;
		public PurchaseStatus status;

		public ReceiptRecord(Receipt a_receipt, PurchaseStatus a_status) {
			receipt = a_receipt;
			status = a_status;
		}
	}
}
