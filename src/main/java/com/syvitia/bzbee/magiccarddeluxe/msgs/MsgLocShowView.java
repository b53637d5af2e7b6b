/*
 * Message 10023 carrying a URL, a title and a flag for opening with an external app, decoded at
 * construction; pack writes string, string, boolean in unpack's order.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocShowView extends IMsgBase{
	public MsgLocShowView(RawDataInputStream dataReader)
	{
		super(10023);
		fromBytes(dataReader);
	}

	public String strUrl;
	public String strTitle;
	public boolean bOpenWithExternalApp;
	
	{
		// Runs before fromBytes, so these defaults hold only until decoding sets the fields.
		strUrl = null;
		strTitle = null;
		bOpenWithExternalApp = false;
	}
	@Override
	public boolean unpack(RawDataInputStream datas) {

		strUrl = datas.readString();
		strTitle = datas.readString();
		bOpenWithExternalApp = datas.readBoolean();

		return true;
	}


	@Override
	public boolean pack(RawDataOutputStream datas) {

		datas.writeString(strUrl);
		datas.writeString(strTitle);
		datas.writeBoolean(bOpenWithExternalApp);

		return true;
	}
}
