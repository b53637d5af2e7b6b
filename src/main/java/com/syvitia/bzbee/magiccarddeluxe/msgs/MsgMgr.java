/*
 * Routes framed byte messages between Java and the native layer through one shared instance.
 * Outbound, sendMessage and invokeMsg serialize an IMsgBase behind a short length prefix and hand
 * the buffer to DataLayer. Inbound, sendDataToJava strips the header and calls recvMessage, which
 * looks up the handler registered for that id and passes it a MsgParam inside an
 * android.os.Message. registerMessage must be called for an id before that id arrives, or the
 * message is dropped.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import android.os.Message;

import com.syvitia.bzbee.magiccarddeluxe.DataLayer;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MsgMgr {

	private static MsgMgr s_instance = new MsgMgr();

	public static MsgMgr getInstance() {
		return s_instance;
	}

	/**
	 * Maps each message id to the handler and reflected method registered for it, one entry per
	 * id.
	 */
	private Map<Integer, MethodInfo> m_MsgMap;

	public MsgMgr() {
		m_MsgMap = new HashMap<Integer, MethodInfo>();
	}

	public boolean initialize() {
		return true;
	}

	public void sendMessage(IMsgBase msg) {
		RawDataOutputStream rawData = new RawDataOutputStream();
		byte[] msgBuffer = msg.toBytes();
		short msgId = (short) msg.getMsgId();
		// Example: a 10-byte payload gives size 14. The total is cast to short, so payloads above
		// 32763 bytes wrap to a negative size.
		short msgSize = (short) (msgBuffer.length + 4); // 4 = size + msgId
		rawData.writeShort(msgSize); // write msg size
		rawData.writeShort(msgId); // write msgId
		rawData.writeBytes(msgBuffer);

		byte[] sendingData = rawData.getBytes();

		DataLayer.sendDataToCpp(sendingData);// send buffer to C++ layer
	}

	public void invokeMsg(IMsgBase msg) {
		RawDataOutputStream rawData = new RawDataOutputStream();
		byte[] msgBuffer = msg.toBytes();
		// Unlike sendMessage, this frame has no id field, so the prefix counts only itself: a
		// 10-byte payload gives 12.
		short paramSize = (short) (msgBuffer.length + 2); // 2 = size
		rawData.writeShort(paramSize); // write msg size
		rawData.writeBytes(msgBuffer);

		byte[] sendingData = rawData.getBytes();

		DataLayer.invokeMsg(sendingData);// send buffer to C++ layer
	}

	public boolean recvMessage(int msgId, RawDataInputStream dataReader) {
		// find info
		MethodInfo info = m_MsgMap.get(msgId);
		if (info == null)
			return false;

		// prepare to use handler to send the msg to ui thread
		MsgParam param = new MsgParam(msgId, dataReader, info);
		Message msg = new Message();
		msg.obj = param;

		// send to ui thread
		return info.handler.sendMessage(msg);
	}

	public boolean registerMessage(int msgId, IMsgHandler handler,
			String handlerName) {
		boolean rv = true;
		try {
			Class classType = handler.getClass();
			Class[] paramTypes = new Class[] { int.class,
					RawDataInputStream.class };
			// getMethod finds only public methods, so the handler must publicly declare
			// handlerName taking (int, RawDataInputStream).
			Method method = classType.getMethod(handlerName, paramTypes);
			MethodInfo info = new MethodInfo(handler, method);
			// FIXME: duplicate card if there are different msgs
			// with same msgId
			if (m_MsgMap.get(msgId) == null) {
			} else {
			}

			// A later registration for the same id replaces the earlier one.
			m_MsgMap.put(msgId, info);
		}
		catch (SecurityException e) {
			rv = false;
			e.printStackTrace();
		}
		catch (NoSuchMethodException e) {
			rv = false;
			e.printStackTrace();
		}

		return rv;
	}

	public void clear() {
		this.m_MsgMap.clear();
	}

	public class MethodInfo {
		public IMsgHandler handler = null;
		public Method method = null;

		public MethodInfo(IMsgHandler a_handler, Method a_method) {
			handler = a_handler;
			method = a_method;
		}
	}

	public class MsgParam {
		public int msgId = 0;
		public RawDataInputStream dataReader = null;
		public MethodInfo info = null;

		public MsgParam(int a_msgId, RawDataInputStream a_dataReader,
				MethodInfo a_info) {
			msgId = a_msgId;
			dataReader = a_dataReader;
			info = a_info;
		}
	}

	public static void sendDataToJava(byte[] recvData) {
		RawDataInputStream rawData = new RawDataInputStream(recvData);
		short blockSize = rawData.readShort(); // FIXME: check block size
		// The reader is now past the 4-byte header, so recvMessage receives it positioned at the
		// payload.
		short msgId = rawData.readShort();
		MsgMgr.getInstance().recvMessage(msgId, rawData);
	}

}
