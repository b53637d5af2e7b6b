/*
 * Reads a fetch request (id 10087) from the game's stream in its constructor. Its only field is
 * the address, read and written as one string.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

/**
 * The address the game wants fetched.
 */
public class MsgLocHttpLoadingRequest extends IMsgBase {

	public MsgLocHttpLoadingRequest(RawDataInputStream dataReader) {
		super(10087);
		fromBytes(dataReader);
	}

	public String url = null;

	@Override
	public boolean unpack(RawDataInputStream datas) {
		url = datas.readString();
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeString(url);
		return true;
	}
}
