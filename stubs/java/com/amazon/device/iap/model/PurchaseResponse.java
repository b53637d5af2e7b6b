// Stand-in for Amazon IAP's PurchaseResponse: the answer to PurchasingService.purchase.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
	}

	private final RequestId m_requestId;
	private final RequestStatus m_requestStatus;
	private final Receipt m_receipt;
	private final UserData m_userData;

	/**
	 * Fields are taken directly, nulls unchecked; Amazon's SDK builds this from a builder.
	 */
	public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt, UserData userData) {
		m_requestId = requestId;
		m_requestStatus = requestStatus;
		m_receipt = receipt;
		m_userData = userData;
	}

	public RequestId getRequestId() {
		return m_requestId;
	}

	public RequestStatus getRequestStatus() {
		return m_requestStatus;
	}

	public Receipt getReceipt() {
		return m_receipt;
	}

	public UserData getUserData() {
		return m_userData;
	}
}
