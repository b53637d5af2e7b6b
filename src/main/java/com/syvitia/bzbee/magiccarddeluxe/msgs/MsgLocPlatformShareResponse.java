/*
 * Message 10101 built directly from a result code and an error string, serialized as an int then a
 * string.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocPlatformShareResponse extends IMsgBase 
{
	/**
	 * Here 0 is success; the field default is RESULT_FAILED, 1, though the constructor always
	 * overwrites it with its argument.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_CANCELLED = 2;
	public static final int RESULT_UNKNOWN = 3;
	
	private int m_result = RESULT_FAILED ;
	private String m_errorString = null;
	public MsgLocPlatformShareResponse(int nResult,String strError) {
		super(10101);
		m_result = nResult;
		m_errorString = strError;
	}

	@Override
	public boolean unpack(RawDataInputStream datas) {
		m_result = datas.readInt();
		m_errorString = datas.readString();
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeInt(m_result);
		datas.writeString(m_errorString);
		return true;
	}

}
