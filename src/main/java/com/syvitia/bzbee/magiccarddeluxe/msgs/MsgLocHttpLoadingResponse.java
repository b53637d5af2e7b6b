/*
 * Built from Java values as the answer to a fetch (id 10088). pack writes the result int, then the
 * address, then the body, and unpack reads them back in that same order.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

/**
 * The fetch result (HandlerHttpRequest names the codes), the address and the body.
 */
public class MsgLocHttpLoadingResponse extends IMsgBase {

	/**
	 * The default of 2 is always replaced by the constructor's result argument.
	 */
	private int m_result = 2;
	private String m_url = null;
	private String m_content = null;

	public MsgLocHttpLoadingResponse(int result, String url, String content) {
		super(10088);
		m_result = result;
		m_url = url;
		m_content = content;
	}

	@Override
	public boolean unpack(RawDataInputStream datas) {
		m_result = datas.readInt();
		m_url = datas.readString();
		m_content = datas.readString();
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeInt(m_result);
		datas.writeString(m_url);
		datas.writeString(m_content);
		return true;
	}
}
