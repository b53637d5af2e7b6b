/*
 * Message 10039 with no payload: it is created with only its id, and unpack and pack read and
 * write nothing.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgNotEmailTool  extends IMsgBase{

	public MsgNotEmailTool() {
		super(10039);
	}

	@Override
	public boolean unpack(RawDataInputStream datas) {

		return false;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		return false;
	}

}
