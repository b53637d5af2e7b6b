/*
 * Serialises values into a growing in-memory byte array in little-endian order, matching
 * RawDataInputStream field by field. Each fixed-size writer fills a fresh ByteBuffer and copies
 * its backing array into m_stream. getBytes returns a copy of everything written so far, so
 * writing can go on afterwards.
 */
package com.syvitia.bzbee.magiccarddeluxe.utils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Writes the layout that RawDataInputStream reads; a null string is written as length 0.
 */
public class RawDataOutputStream {
	private ByteArrayOutputStream m_stream = new ByteArrayOutputStream();

	public RawDataOutputStream() {
	}

	/**
	 * size must equal the number of bytes put into the buffer. array() returns the whole backing
	 * array, whatever the buffer's position.
	 */
	private void write(int size, ByteBuffer buffer) {
		m_stream.write(buffer.array(), 0, size);
	}

	private ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	public void writeShort(short value) {
		write(2, buffer(2).putShort(value));
	}

	public void writeInt(int value) {
		write(4, buffer(4).putInt(value));
	}

	public void writeLong(long value) {
		write(8, buffer(8).putLong(value));
	}

	public void writeFloat(float value) {
		write(4, buffer(4).putFloat(value));
	}

	public void writeBoolean(boolean value) {
		m_stream.write(value ? 1 : 0);
	}

	public void writeString(String value) {
		byte[] bytes = value == null ? new byte[0] : value.getBytes(Charset.forName("UTF-8"));
		// The length counts UTF-8 bytes, not characters. For example, "é" is written as 02 00
		// followed by its two bytes.
		writeShort((short) bytes.length);
		writeBytes(bytes);
	}

	public void writeInts(int[] values) {
		// A null array writes nothing, not even a count. The reader must know the number of ints
		// in advance, as readInts takes it from the array's length.
		if (values == null)
			return;
		for (int value : values) {
			writeInt(value);
		}
	}

	public void writeBytes(byte[] bytes) {
		m_stream.write(bytes, 0, bytes.length);
	}

	public byte[] getBytes() {
		return m_stream.toByteArray();
	}
}
