/*
 * Message 10091 pairing a notification id with an enable flag; it is either decoded from a reader
 * or built empty and filled in before pack writes an int then a boolean.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocPushSetting extends IMsgBase {

	public MsgLocPushSetting(RawDataInputStream dataReader) {
		super(10091);
		
		fromBytes(dataReader);
	}
	/**
	 * Leaves the fields at 0 and false for the caller to set.
	 */
	public	MsgLocPushSetting(){
		super(10091);
	}
	
	public int nNotificationId = 0;
	public boolean bEnable = false;

	@Override
	public boolean unpack(RawDataInputStream datas) {
		
		nNotificationId = datas.readInt();
		bEnable = datas.readBoolean();
		
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeInt(nNotificationId);
		datas.writeBoolean(bEnable);
		
		return true;
	}

}
