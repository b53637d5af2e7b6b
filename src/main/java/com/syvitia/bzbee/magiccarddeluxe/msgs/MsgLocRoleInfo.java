/*
 * Message 10029 holding two strings, strIggId and strAndroidPaymentKey, decoded on construction
 * and packed in the same order unpack reads them.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocRoleInfo extends IMsgBase{
	public MsgLocRoleInfo(RawDataInputStream dataReader)
	{
		super(10029);
		fromBytes(dataReader);
	}

	public String strIggId;
	public String strAndroidPaymentKey;
	
	{
		// Runs after super(10029) and before fromBytes, so the decoded strings are not reset.
		strIggId = null;
		strAndroidPaymentKey = null;
	}
	@Override
	public boolean unpack(RawDataInputStream datas) {

		strIggId = datas.readString();
		strAndroidPaymentKey = datas.readString();

		return true;
	}


	@Override
	public boolean pack(RawDataOutputStream datas) {

		datas.writeString(strIggId);
		datas.writeString(strAndroidPaymentKey);

		return true;
	}

	
}
