/*
 * Runs as a started service that, given a PublisherCode extra, schedules
 * BelvevoRewardWebExecute.measureCV after getBGTaskRunTime seconds. onCreate prepares the context
 * and a Handler on the service's thread. Each qualifying start replaces any pending run.
 */
package jp.co.belvevo.rewardsdk.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import jp.co.belvevo.rewardsdk.android.sdk.BelvevoRewardWebExecute;

public class BelvevoRewardSDKBGTask extends Service {
	
	private Context mContext;
	private Handler mHandler;
	private String  mPublisherCode;
	
	@Override
	public void onCreate() {
		
		mContext = this;
		mHandler = new Handler();
		
		super.onCreate();
	}	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (intent == null)
			return;

		if( intent.hasExtra("PublisherCode") ) {
			mPublisherCode = intent.getStringExtra("PublisherCode");
		} else {
			// A start without the extra does nothing and leaves any earlier schedule in place.
			return;
		}
		
		if( mPublisherCode == null)  { 
			// An extra that is present but null falls back to the shared default code.
			mPublisherCode = BelvevoRewardWebExecute.PublisherCode;
		}	
		
		int remTime = BelvevoRewardWebExecute.getInstance().getBGTaskRunTime();
		
		// With remTime 30, the delay comes out at about 30000 ms.
		long finishTime = System.currentTimeMillis() + remTime*1000;
		// Removing first makes repeated starts restart the countdown instead of queuing several
		// measureCV calls.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, (finishTime-System.currentTimeMillis()));
	} 

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			BelvevoRewardWebExecute.getInstance().measureCV(mContext,mPublisherCode); 

		}
	};

}
