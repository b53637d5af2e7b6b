/*
 * Abstract base for store-specific billing handlers. getInstance chooses the implementation on
 * each call from platform, language and channel checks, and subclasses supply initialization,
 * role-info handling, billing requests and activity results.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.content.Intent;

import com.syvitia.bzbee.magiccarddeluxe.msgs.IMsgHandler;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocRoleInfo;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

public abstract  class HandlerBilling  extends IMsgHandler {
	
	public static final String TAG = "HandlerBilling";
	    
	
	/**
	 * The checks run in order: platform "5" gives the Amazon handler, language "kr" with channel 3
	 * gives HandlerNaverBilling, and anything else gives HandlerGGPBilling. Each returns that
	 * class's singleton.
	 */
	public static HandlerBilling getInstance() {
		if(HandlerMisc.isPlatForm("5")) { return HandlerAmazonBilling.getInstance(); }
		else if (HandlerMisc.isLang("kr") && HandlerMisc.isChannel(3)) { return HandlerNaverBilling.getInstance(); }
		return HandlerGGPBilling.getInstance();
	}


	abstract public boolean initialize(MagicCardDeluxe activity);
	abstract public void onMsgLocRoleInfo(MsgLocRoleInfo msg);
	abstract public void onRequestBilling(int msgId, RawDataInputStream dataReader);

	
	/**
	 * Empty default lifecycle hooks; subclasses override only the ones they need.
	 */
	public void onStart() {

	}


	public void onResume() {

	}
	
	
	public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
	abstract public void terminate();
}
