package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

/**
 * The result of a purchase (the billing handlers name the codes) and its error text.
 */
public class MsgLocBillingResponse extends IMsgBase {

	private int m_result = 1;
	private String m_errorString = null;

	public MsgLocBillingResponse(int result, String error) {
		super(10016);
		m_result = result;
		m_errorString = error;
	}

	@Override
	public boolean unpack(RawDataInputStream datas) {
		m_result = datas.readInt();
		m_errorString = datas.readString();
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeInt(m_result);
		datas.writeString(m_errorString);
		return true;
	}
}
