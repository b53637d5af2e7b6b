// Stand-in for Amazon IAP's RequestId: a unique id naming one PurchasingService request.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
	private final String m_id;

	public RequestId() {
		m_id = UUID.randomUUID().toString();
	}

	@Override
	public String toString() {
		return m_id;
	}
}
