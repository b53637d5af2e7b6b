package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

/**
 * A message between Java and the game: an id and a payload that subclasses read in unpack and
 * write in pack, in the same field order.
 */
public abstract class IMsgBase {
	private int m_msgId;

	public IMsgBase(int msgId) {
		m_msgId = msgId;
	}

	public int getMsgId() {
		return m_msgId;
	}

	public boolean fromBytes(RawDataInputStream dataReader) {
		return unpack(dataReader);
	}

	public byte[] toBytes() {
		RawDataOutputStream dataWriter = new RawDataOutputStream();
		pack(dataWriter);
		return dataWriter.getBytes();
	}

	public abstract boolean unpack(RawDataInputStream datas);

	public abstract boolean pack(RawDataOutputStream datas);
}
