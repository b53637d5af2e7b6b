/*
 * Message 10110 with a single string, m_content, decoded from the reader when constructed and
 * written back by pack as one string.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocPlatformCopy extends IMsgBase {
	
	public MsgLocPlatformCopy(RawDataInputStream dataReader) {
		super(10110);
		
		fromBytes(dataReader);
	}

	/**
	 * Initialized before fromBytes runs, so the decoded string is kept.
	 */
	public String m_content = null;

	@Override
	public boolean unpack(RawDataInputStream datas) {
		m_content = datas.readString();
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeString(m_content);
		return true;
	}
}
