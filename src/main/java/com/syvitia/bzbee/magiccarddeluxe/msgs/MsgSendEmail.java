/*
 * Message 10038 carrying three strings, strUrl, strTitle and strContent, decoded at construction;
 * pack writes them in the same order unpack reads them.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgSendEmail extends IMsgBase {

	public MsgSendEmail(RawDataInputStream dataReader) {
		super(10038);
		fromBytes(dataReader);
	}

	public String strUrl;
	public String strTitle;
	public String strContent;
	{
		// Runs after super(10038) and before fromBytes, so decoding overrides these nulls.
		strUrl = null;
		strTitle = null;
		strContent = null;
	}

	@Override
	public boolean unpack(RawDataInputStream datas) {

		strUrl = datas.readString();
		strTitle = datas.readString();
		strContent = datas.readString();

		return false;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {

		datas.writeString(strUrl);
		datas.writeString(strTitle);
		datas.writeString(strContent);

		return false;
	}

}
