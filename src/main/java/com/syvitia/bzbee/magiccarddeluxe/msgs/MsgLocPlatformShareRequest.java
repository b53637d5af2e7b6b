/*
 * Message 10100 describing something to share: a platform code followed by five strings, decoded
 * at construction; pack and unpack walk the same int-then-five-strings layout.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocPlatformShareRequest extends IMsgBase {

	/**
	 * Platform codes carried in m_ePlatform; the values are not contiguous, so code that branches
	 * on them must match these exact numbers rather than a range.
	 */
	public static final int LOGIN_PLATFORM_UNKNOWN = 0;
	public static final int LOGIN_PLATFORM_FACEBOOK = 1;
	public static final int LOGIN_PLATFORM_GOOGLE = 2;
	public static final int LOGIN_PLATFORM_TWITTER = 5;
	public static final int LOGIN_PLATFORM_LINE = 13;
	
	
	public MsgLocPlatformShareRequest(RawDataInputStream dataReader) {
		super(10100);
		
		fromBytes(dataReader);
	}

	public int m_ePlatform = LOGIN_PLATFORM_UNKNOWN;
	public String m_name = null;
	public String m_caption = null;
	public String m_description = null;
	public String m_link = null;
	public String m_picture = null;
	
	/**
	 * Not part of the wire layout: neither unpack nor pack touches it, so it stays null unless set
	 * in code.
	 */
	public String m_errorString = null;

	@Override
	public boolean unpack(RawDataInputStream datas) {
		m_ePlatform = datas.readInt();
		m_name = datas.readString();
		m_caption = datas.readString();
		m_description = datas.readString();
		m_link = datas.readString();
		m_picture = datas.readString();
		
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeInt(m_ePlatform);
		datas.writeString(m_name);
		datas.writeString(m_caption);
		datas.writeString(m_description);
		datas.writeString(m_link);
		datas.writeString(m_picture);
		return true;
	}

}
