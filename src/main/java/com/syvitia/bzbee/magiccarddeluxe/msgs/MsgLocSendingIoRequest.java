/*
 * Message 10024 decoded at construction into a boolean, a long user id and three strings; pack
 * writes the same boolean, long, string, string, string sequence.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocSendingIoRequest extends IMsgBase {
    public MsgLocSendingIoRequest(RawDataInputStream dataReader) {
		super(10024);
		
		fromBytes(dataReader);
	}
    
    public boolean testMode = false;
    public long userId = 0;
    public String name = null;
    public String gender = null;
    public String email = null;
    
    {
    	// Executes after the field initializers above and before fromBytes, so it only repeats the
    	// nulls and cannot wipe decoded data.
    	name = null;
    	gender = null;
    	email = null;
    }

	@Override
	public boolean unpack(RawDataInputStream datas) {
		testMode = datas.readBoolean();
		userId = datas.readLong();
		name = datas.readString();
		gender = datas.readString();
		email = datas.readString();

		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeBoolean(testMode);
		datas.writeLong(userId);
		datas.writeString(name);
		datas.writeString(gender);
		datas.writeString(email);

		return true;
	}


}
