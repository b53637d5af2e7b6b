// Stand-in for Amazon IAP's PurchaseUpdatesResponse: the answer to PurchasingService.getPurchaseUpdates.
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestId m_requestId;
	private final RequestStatus m_requestStatus;
	private final List<Receipt> m_receipts;
	private final UserData m_userData;
	private final boolean m_hasMore;

	/**
	 * Fields, nulls included, are taken directly and unchecked; Amazon's SDK builds this response
	 * from a builder.
	 */
	public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, List<Receipt> receipts,
			UserData userData, boolean hasMore) {
		m_requestId = requestId;
		m_requestStatus = requestStatus;
		m_receipts = receipts;
		m_userData = userData;
		m_hasMore = hasMore;
	}

	public RequestId getRequestId() {
		return m_requestId;
	}

	public RequestStatus getRequestStatus() {
		return m_requestStatus;
	}

	public List<Receipt> getReceipts() {
		return m_receipts;
	}

	public UserData getUserData() {
		return m_userData;
	}

	public boolean hasMore() {
		return m_hasMore;
	}
}
