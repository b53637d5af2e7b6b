/*
 * Message 10037 built from caller-supplied values rather than a reader: a result code, account
 * name, token and error text. pack serializes them as one int then three strings, the order unpack
 * also expects.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocPlatformLoginResponse extends IMsgBase 
{
	/**
	 * Result codes written as the leading int; success is 1 here, unlike the share and sending
	 * responses, where 0 means success.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_USER_CANCEL = 2;
	public static final int RESULT_FAILED = 3;
	
	private int m_result = RESULT_FAILED ;
	private String m_strAccountName = null;
	private String m_strToken = null;
	private String m_errorString = null;
	
	public MsgLocPlatformLoginResponse(int nResult,String strAccountName, String strToken,String strError) {
		super(10037);
		m_result = nResult;
		m_strAccountName = strAccountName;
		m_strToken = strToken;
		m_errorString = strError;
	}

	@Override
	public boolean unpack(RawDataInputStream datas) {
		m_result = datas.readInt();
		m_strAccountName = datas.readString();
		m_strToken = datas.readString();
		m_errorString = datas.readString();
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeInt(m_result);
		datas.writeString(m_strAccountName);
		datas.writeString(m_strToken);
		datas.writeString(m_errorString);
		return true;
	}

}
