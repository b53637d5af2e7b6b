/*
 * Message 10120 carrying one string, m_actionId, decoded from the reader at construction and
 * written back as a single string by pack.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocTapjoyActionComplete extends IMsgBase {
	
	public MsgLocTapjoyActionComplete(RawDataInputStream dataReader) {
		super(10120);
		
		fromBytes(dataReader);
	}

	/**
	 * Initialized before the constructor decodes, so it holds the read value afterwards.
	 */
	public String m_actionId = null;
	
	@Override
	public boolean unpack(RawDataInputStream datas) {
		m_actionId = datas.readString();
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeString(m_actionId);
		return true;
	}
}
