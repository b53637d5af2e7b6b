/*
 * Message 10017 with a single string field, strUrl, decoded when constructed from a reader and
 * written back by pack.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocUpdateRequest extends IMsgBase{
	public MsgLocUpdateRequest(RawDataInputStream dataReader)
	{
		super(10017);
		fromBytes(dataReader);
	}
	
	public String strUrl;
	
	{
		// Set before fromBytes executes, so the decoded URL is kept.
		strUrl = null;
	}
	@Override
	public boolean unpack(RawDataInputStream datas) {
		strUrl = datas.readString();
		return true;
	}


	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeString(strUrl);
		return true;
	}

	
}
