package com.syvitia.bzbee.magiccarddeluxe.msgs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Runs the method that MsgMgr registered for a message on the main thread, with
 * (msgId, dataReader).
 */
public class IMsgHandler extends Handler {
	public static final String TAG = "IMsgHandler";

	public IMsgHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		MsgMgr.MsgParam param = (MsgMgr.MsgParam) msg.obj;
		try {
			param.info.method.invoke(this, param.msgId, param.dataReader);
		} catch (Exception e) {
			Log.e(TAG, "message " + param.msgId + " failed", e);
		}
	}
}
