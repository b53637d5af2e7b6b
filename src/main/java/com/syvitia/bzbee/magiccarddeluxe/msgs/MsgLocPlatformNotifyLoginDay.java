/*
 * Message 10026 with a boolean flag and an int, unDay, decoded when constructed from a reader;
 * pack mirrors unpack, writing the boolean first and then the int.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocPlatformNotifyLoginDay extends IMsgBase {

	public MsgLocPlatformNotifyLoginDay(RawDataInputStream dataReader) {
		super(10026);
		
		fromBytes(dataReader);
	}
	
	/**
	 * Left at Java defaults, false and 0, until fromBytes fills them.
	 */
	public boolean bIsFirstLogin;
	public int unDay;

	@Override
	public boolean unpack(RawDataInputStream datas) {
		bIsFirstLogin = datas.readBoolean();
		unDay = datas.readInt();
		
		return false;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeBoolean(bIsFirstLogin);
		datas.writeInt(unDay);
		
		return false;
	}

}
