package com.syvitia.bzbee.magiccarddeluxe.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the game's layout: little-endian numbers, a one-byte boolean, and a string as a 2-byte
 * length followed by that many UTF-8 bytes.
 */
public class RawDataInputStream {
	private ByteBuffer m_buffer;

	public RawDataInputStream(byte[] data) {
		m_buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	public short readShort() {
		return m_buffer.getShort();
	}

	public int readInt() {
		return m_buffer.getInt();
	}

	public long readLong() {
		return m_buffer.getLong();
	}

	public float readFloat() {
		return m_buffer.getFloat();
	}

	public boolean readBoolean() {
		return m_buffer.get() != 0;
	}

	public String readString() {
		int length = readShort() & 0xFFFF;
		byte[] bytes = new byte[length];
		m_buffer.get(bytes);
		return new String(bytes, Charset.forName("UTF-8"));
	}

	public void readInts(int[] values) {
		for (int i = 0; i < values.length; i++) {
			values[i] = readInt();
		}
	}
}
