// Stand-in for the maker's payment SDK's IGGPaymentPayload: the igg, character and server ids sent with a payment.
package com.syvitia.sdk.payment;

public class IGGPaymentPayload {
	private String m_iggId = null;
	private String m_characterId = null;
	private String m_serverId = null;

	public void setIggId(String iggId) {
		m_iggId = iggId;
	}

	public void setCharacterId(String characterId) {
		m_characterId = characterId;
	}

	public void setServerId(String serverId) {
		m_serverId = serverId;
	}

	@Override
	public String toString() {
		return "iggId=" + m_iggId + ",characterId=" + m_characterId + ",serverId=" + m_serverId;
	}
}
