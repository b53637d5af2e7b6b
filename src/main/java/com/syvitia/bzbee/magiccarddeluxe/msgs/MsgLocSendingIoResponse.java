/*
 * Message 10025 constructed from a result code and error text, serialized as an int followed by a
 * string, matching unpack.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocSendingIoResponse extends IMsgBase {
	/**
	 * 0 means success here; RESULT_UNSUPPORT, 2, is a separate outcome from a plain failure.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_UNSUPPORT = 2;
	
    /**
     * This default is replaced by the constructor argument.
     */
    private int m_result = RESULT_FAILED ;
    private String m_errorString = null;
    public MsgLocSendingIoResponse(int result, String error) {
        super(10025);
        m_result = result;
        m_errorString = error;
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
