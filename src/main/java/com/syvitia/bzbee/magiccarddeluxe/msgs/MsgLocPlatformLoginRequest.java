/*
 * Message 10036 carrying one string, m_account, read by the reader constructor and written back
 * unchanged by pack.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocPlatformLoginRequest extends IMsgBase {

	/**
	 * Set to null before the constructor body runs fromBytes, so the decoded value is what
	 * remains.
	 */
	public String m_account = null;
	
	public MsgLocPlatformLoginRequest(RawDataInputStream dataReader) {
		super(10036);
		
		fromBytes(dataReader);
	}

	@Override
	public boolean unpack(RawDataInputStream datas) {
		m_account = datas.readString();
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeString(m_account);
		return true;
	}

}
