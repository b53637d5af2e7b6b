/*
 * Message 10130 holding m_sn, m_NTD and m_nameForUI, decoded at construction; pack writes them in
 * the same string, int, string order that unpack reads them.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocPayMyCard extends IMsgBase{
	public MsgLocPayMyCard(RawDataInputStream dataReader)
	{
		super(10130);
		fromBytes(dataReader);
	}
	
	public String m_sn;
	public int m_NTD;
	public String m_nameForUI;
	
	{
		// Runs after super(10130) but before fromBytes, so these nulls never overwrite decoded
		// values.
		m_sn = null;
		m_nameForUI = null;
	}

	@Override
	public boolean unpack(RawDataInputStream datas) {

		m_sn = datas.readString();
		m_NTD = datas.readInt();
		m_nameForUI = datas.readString();

		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {

		datas.writeString(m_sn);
		datas.writeInt(m_NTD);
		datas.writeString(m_nameForUI);

		return true;
	}

	
}
