// Stand-in for Amazon IAP's UserDataResponse: the answer to PurchasingService.getUserData.
package com.amazon.device.iap.model;

public final class UserDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestId m_requestId;
	private final RequestStatus m_requestStatus;
	private final UserData m_userData;

	/**
	 * Fields are taken unchecked; Amazon's SDK builds this from a builder.
	 */
	public UserDataResponse(RequestId requestId, RequestStatus requestStatus, UserData userData) {
		m_requestId = requestId;
		m_requestStatus = requestStatus;
		m_userData = userData;
	}

	public RequestId getRequestId() {
		return m_requestId;
	}

	public RequestStatus getRequestStatus() {
		return m_requestStatus;
	}

	public UserData getUserData() {
		return m_userData;
	}
}
