/*
 * Runs a background service that, once a minute, checks four game timers against a schedule sent
 * by the game: energy refill, secret shop refresh, tower refill and guild battle start. When a
 * timer is due and the game is not in front, it posts a status-bar notice. The schedule arrives as
 * JSON in a start intent and is held in the shared task field. It is also copied to
 * SharedPreferences, so a recreated service reloads it in onCreate. A daemon Timer sends the
 * current Date to four Handlers, and each one checks its enable flag, the foreground state and the
 * task fields before comparing times. Each handler keeps its last notice time in memory and in
 * preferences, and the timer also passes any dump directory and URL to the uploader.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPushSetting;
import com.syvitia.bzbee.magiccarddeluxe.utils.DumpFileUploader;
import com.torbezo.gp.deckheroesjp.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service
{
	/**
	 * Intent extra keys read by onStartCommand; PUSH_SERVICE_TASK is also the preferences key
	 * under which the task JSON is stored.
	 */
	public static final String PUSH_SERVICE_TASK = "PUSH_SERVICE_TASK";
	public static final String PUSH_SERVICE_SETTING = "PUSH_SERVICE_SETTING";
	public static final String DUMP_FILE_DIR = "DUMP_FILE_DIR";
	public static final String DUMP_FILE_URL = "DUMP_FILE_URL";
		
	/**
	 * Millisecond spans; the full day is the energy handler's minimum gap between repeated
	 * notices.
	 */
	public static final long WHOLE_DAY_IN_MILISECOND = 24 * 60 * 60 * 1000;//one day
	public static final long HALF_DAY_IN_MILISECOND = 12 * 60 * 60 * 1000;//12 hours

	public static final long MIN_ENERGY_NOTIFICATION_INTERVAL = WHOLE_DAY_IN_MILISECOND;
	/**
	 * Width of the window after a shop refresh or guild battle start in which a tick still counts
	 * as hitting it, so a tick at the one-minute period normally lands inside it.
	 */
	public static final long MAX_SHOP_REFRESH_DELAY = 2 * 60 * 1000;//2 minutes dead
	public static final long MAX_GUILD_BATTLE_DELAY = 2 * 60 * 1000;//2 minutes dead
		
	/**
	 * Ids passed to NotificationManager.notify, so each kind replaces its own earlier notice; they
	 * are also the keys of mapNotificationSetting and the %d in KEY_NOTIFICATION_SETTING.
	 */
	public final int NOTIFICATION_ID_ENERGE_MSG = 10001;
	public final int NOTIFICATION_ID_SECRET_SHOP = 10002;
	public final int NOTIFICATION_ID_TOWER_VOLUMN = 10003;
	public final int NOTIFICATION_ID_GUILD_BATTLE = 10004;
		
	/**
	 * Per-id enable flag key, e.g. id 10001 gives KEY_NOTIFICATION_SETTING_10001.
	 */
	public final static String KEY_NOTIFICATION_SETTING = "KEY_NOTIFICATION_SETTING_%d";
	public final static String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID_%d";
	/**
	 * Preference keys holding the epoch milliseconds of the last notice of each kind.
	 */
	public final static String KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG = "KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG";
	public final static String KEY_NOTIFICATION_TIME_LAST_SECRET_SHOP_MSG = "KEY_NOTIFICATION_TIME_LAST_SECRET_SHOP_MSG";
	public final static String KEY_NOTIFICATION_TIME_LAST_TOWER_VOLUMN_MSG = "KEY_NOTIFICATION_TIME_LAST_TOWER_VOLUMN_MSG";
	public final static String KEY_NOTIFICATION_TIME_LAST_GUILD_BATTLE_MSG = "KEY_NOTIFICATION_TIME_LAST_GUILD_BATTLE_MSG";
	
	/**
	 * Current schedule; all four handlers read it, and the energy and tower handlers also change
	 * its counters and save it back with saveTask.
	 */
	private PushServiceTask task;
	private Timer timer;
	/**
	 * Enable flag per notification id; an id missing from the map counts as enabled.
	 */
	private Map<Integer, Boolean> mapNotificationSetting;
	private SharedPreferences sharedPreference;
	
	private HandlerEnergyNotification mHandlerEnergyNotification;
	private HandlerSecretShopNotification mHandlerSecretShopNotification;
	private HandlerTowerVolumnNotification mHandlerTowerVolumnNotification;
	private HandlerGuildBattleNotification mHandlerGuildBattleNotification;
	
	/**
	 * Set from start intents and never persisted; the timer uploads only once both are non-null.
	 */
	private String mDumpFileDir;
	private String mDumpFileUrl;
	 
	public PushService()
	{
		task = null;
		timer = null;
		mapNotificationSetting = null;
		sharedPreference = null;
		mHandlerEnergyNotification = null;
		mHandlerSecretShopNotification = null;
		mHandlerTowerVolumnNotification = null;
		mHandlerGuildBattleNotification = null;
		mDumpFileDir = null;
		mDumpFileUrl = null;
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Handlers are built on the thread running onCreate, so their messages are handled on that
		// thread's looper rather than on the Timer thread.
		mHandlerEnergyNotification = new HandlerEnergyNotification();
		mHandlerSecretShopNotification= new HandlerSecretShopNotification();
		mHandlerTowerVolumnNotification = new HandlerTowerVolumnNotification();
		mHandlerGuildBattleNotification = new HandlerGuildBattleNotification();
		
		// Preferences must be open before the reads below, since both return early while it is
		// null.
		sharedPreference = getSharedPreferences("ServicePreference", MODE_PRIVATE);
		readTaskFromCache();
		// The map must exist before readSettingsFromCache, because readSetting skips filling it
		// while it is null.
		mapNotificationSetting = new HashMap<Integer, Boolean>();
		readSettingsFromCache();
		
		// Daemon timer: first tick at once, then every 60000 ms; each tick stamps its own Date so
		// every handler judges the same instant.
		timer = new Timer(true); 
		timer.schedule(new TimerTask() 
        { 
			public void run() 
			{
				// onDestroy nulls the handlers while a tick may be running, so each field is read
				// once and the tick uses that copy.
				HandlerEnergyNotification handlerEnergyNotification = mHandlerEnergyNotification;
				if(handlerEnergyNotification != null)
				{
					Message msg = handlerEnergyNotification.obtainMessage();
					msg.obj = new Date();
					handlerEnergyNotification.sendMessage(msg);
				}
				
				HandlerSecretShopNotification handlerSecretShopNotification = mHandlerSecretShopNotification;
				if(handlerSecretShopNotification != null)
				{
					Message msg = handlerSecretShopNotification.obtainMessage();
					msg.obj = new Date();
					handlerSecretShopNotification.sendMessage(msg);
				}
				
				HandlerTowerVolumnNotification handlerTowerVolumnNotification = mHandlerTowerVolumnNotification;
				if(handlerTowerVolumnNotification != null)
				{
					Message msg = handlerTowerVolumnNotification.obtainMessage();
					msg.obj = new Date();
					handlerTowerVolumnNotification.sendMessage(msg);
				}
				
				HandlerGuildBattleNotification handlerGuildBattleNotification = mHandlerGuildBattleNotification;
				if(handlerGuildBattleNotification != null)
				{
					Message msg = handlerGuildBattleNotification.obtainMessage();
					msg.obj = new Date();
					handlerGuildBattleNotification.sendMessage(msg);
				}
				
				// Runs on the timer thread itself and reads the dir and URL fields written by
				// onStartCommand.
				uploadDumpFiles(mDumpFileDir, mDumpFileUrl);
			} 
        }, 0, 60000);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// A null intent comes when the system recreates this START_STICKY service; the task and
		// settings loaded in onCreate then stay in use.
		if(intent != null)
		{
			if(intent.getExtras() != null)
			{
				String taskString = intent.getExtras().getString(PUSH_SERVICE_TASK);
				if(taskString != null)
				{
					// A new task replaces the old one entirely and is persisted so later
					// recreations reload it.
					task = PushServiceTask.fromJsonString(taskString);
					saveTask();
				}
				
				String settingString = intent.getExtras().getString(PUSH_SERVICE_SETTING);
				if(settingString != null)
				{
					Gson gSon = new Gson();
					MsgLocPushSetting msg = gSon.fromJson(settingString, MsgLocPushSetting.class);
					if(msg != null)
					{
						Log.d("PushService", "PushService:onStartCommand PushSetting NotificationId:" + msg.nNotificationId + " Enable:" + msg.bEnable);
						// Updates the in-memory flag the handlers check at once, and the stored
						// flag that the next onCreate reads.
						mapNotificationSetting.put(msg.nNotificationId, msg.bEnable);
						saveSetting(msg.nNotificationId, msg.bEnable);
					}
				}
				
				
				// Dump settings live only in memory, so after a recreation uploads wait for an
				// intent that carries them again.
				String dumpFileDir = intent.getExtras().getString(PushService.DUMP_FILE_DIR);
				if(dumpFileDir != null)
				{
					mDumpFileDir = dumpFileDir;
				}
				
				String dumpFileUrl = intent.getExtras().getString(PushService.DUMP_FILE_URL);
				if(dumpFileUrl != null)
				{
					mDumpFileUrl = dumpFileUrl;
				}
				
			}
		}
		// Asks the system to recreate the service after it is killed, with a null intent.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Start-only service; binding returns no interface.
		return null;
	}
	@Override
	public void onDestroy()
	{
		//remove Reference
		mHandlerEnergyNotification = null;
		mHandlerSecretShopNotification = null;
		mHandlerTowerVolumnNotification = null;
		mHandlerGuildBattleNotification = null;
		// Clearing the task makes any handler message still queued return at its null check.
		task = null;
		
		// A tick already running sees the handler fields as null and skips them; cancel stops any
		// further ticks.
		if(timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
  		super.onDestroy();
	}
	
	/**
	 * Does nothing until both values have arrived; the uploader singleton does the transfer.
	 */
	private void uploadDumpFiles(String dumpFileDir, String dumpFileUrl)
	{
		if(dumpFileDir == null)
		{
			return;
		}
		if(dumpFileUrl == null)
		{
			return;
		}

		DumpFileUploader.getInstance().uploadDumpFiles(dumpFileDir, dumpFileUrl);
	}
	
	/**
	 * Posts under the given id, so a newer notice of the same kind replaces the older one; tapping
	 * it opens MagicCardDeluxe.
	 */
	private void notifyMsg(int notificationId, String msg)
	{
    	NotificationManager mNotificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// intent for receiver
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MagicCardDeluxe.class), 0);

		NotificationCompat.Builder mBuilder = null;
		mBuilder = new NotificationCompat.Builder(this)
			    .setSmallIcon(R.drawable.ic_stat)
			    .setContentTitle(getString(R.string.app_name))
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
			    .setContentText(msg);
				
		mBuilder.setContentIntent(contentIntent);
		// Sound and lights use the system defaults; vibration is not requested.
		mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);   

		Notification notification = mBuilder.build();
		// Auto-cancel removes the notice once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(notificationId, notification);
	}
	
	/**
	 * Treats the game as in front when the top activity of the most recent running task belongs to
	 * this package.
	 */
	private boolean isGameOnForeground()
	{
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		if(manager != null)
		{
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
			if(runningTaskInfo != null && !runningTaskInfo.isEmpty())
			{
				ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
				if(componentInfo.getPackageName().equals(this.getPackageName()))
				{
					return true;
				}
			}
		} 
		return false;
	}
	
	/**
	 * Returns true for unknown ids or while the map is null; readSetting also treats a missing
	 * stored flag as true.
	 */
	private boolean isNotificationEnabled(int notificationId)
	{
		boolean enable = true;
		if(mapNotificationSetting != null)
		{
			if(mapNotificationSetting.containsKey(notificationId))
			{
				enable = mapNotificationSetting.get(notificationId);
			}
		}
		return enable;
	}
	
	/**
	 * Stores epoch milliseconds; commit writes synchronously on the calling handler's thread.
	 */
	private void saveNotificationTime(String key, Date date)
	{
		SharedPreferences.Editor ed = null;
		
		if(date == null)
		{
			return;
		}
		if(sharedPreference == null)
		{
			return;
		}

		ed = sharedPreference.edit();
		ed.putLong(key, date.getTime());
		ed.commit();
	}
	
	/**
	 * Serialises the whole current task, including counters the handlers advance, under
	 * PUSH_SERVICE_TASK.
	 */
	private void saveTask()
	{
		SharedPreferences.Editor ed = null;
		
		if(task == null)
		{
			return;
		}
		if(sharedPreference == null)
		{
			return;
		}

		ed = sharedPreference.edit();
		ed.putString(PUSH_SERVICE_TASK, task.toJsonString());
		ed.commit();
	}
	/**
	 * Loads the JSON saved by saveTask; an absent or empty string leaves task as it is (null on a
	 * first start).
	 */
	private void readTaskFromCache()
	{
		String jsonString = null;
		if(sharedPreference == null)
		{
			return;
		}
		
		jsonString = sharedPreference.getString(PUSH_SERVICE_TASK, null);
		if(jsonString != null && jsonString.length() > 0)
		{
			task = PushServiceTask.fromJsonString(jsonString);
		}
	}
	
	/**
	 * Loads the stored enable flag for each of the four ids, with true as the default.
	 */
	private void readSettingsFromCache()
	{
		readSetting(NOTIFICATION_ID_ENERGE_MSG);
		readSetting(NOTIFICATION_ID_SECRET_SHOP);
		readSetting(NOTIFICATION_ID_TOWER_VOLUMN);
		readSetting(NOTIFICATION_ID_GUILD_BATTLE);
	}
	
	private void saveSetting(int notificationId, boolean enable)
	{
		if(sharedPreference == null)
		{
			return;
		}
		SharedPreferences.Editor editor = null;
		String key = String.format(KEY_NOTIFICATION_SETTING, notificationId);
		editor = sharedPreference.edit();
		editor.putBoolean(key, enable);
		editor.commit();
	}
	
	private void readSetting(int notificationId)
	{
		if(sharedPreference == null)
		{
			return;
		}
		if(mapNotificationSetting == null)
		{
			return;
		}
		String key = String.format(KEY_NOTIFICATION_SETTING, notificationId);
		boolean enabled = true;
		enabled = sharedPreference.getBoolean(key, true);
		mapNotificationSetting.put(notificationId, enabled);
	}
	
	/**
	 * Sends the energy notice once the time since the last sync covers a full refill, and either a
	 * day has passed since the last energy notice or the task still shows energy below max.
	 */
	class HandlerEnergyNotification extends Handler
	{
		private Date mLastNotificationTime = null;
		
		@Override
        public void handleMessage(Message msg)
		{
			if(isNotificationEnabled(NOTIFICATION_ID_ENERGE_MSG) == false)
			{
				return;
			}
			if(isGameOnForeground())
			{
				return;
			}
			if(task == null)
			{
				return;
			}
			//task has never been synced
			if(task.mLastSynDate == 0)
			{
				return;
			}
			if(task.mMsgEnergy == null)
			{
				return;
			}
			if(task.mRecoverEnergyEachTime == 0)
			{
				return;
			}
			if(task.mRecoverTimeInSecond == 0)
			{
				return;
			}
			Date currentDate = (Date)msg.obj;

			int numRecovery = 0;

			// Full refill time in seconds is the number of recoveries, rounded up, times seconds
			// per recovery; e.g. max 100, last 93, 5 per step, 300 s each: ceil(7/5)=2, 2*300=600
			// s, so the notice is due 600000 ms after mLastSynDate.
			numRecovery = (int)Math.ceil(((double)(task.mMaxEnergy - task.mLastSynEnergy)) / task.mRecoverEnergyEachTime);
			numRecovery = numRecovery * task.mRecoverTimeInSecond;
			if((currentDate.getTime() - task.mLastSynDate) >= (numRecovery * 1000))
			{
				// The last notice time is loaded from preferences once per handler instance; a
				// missing value gives 0, which always clears the one-day gap.
				if(mLastNotificationTime == null)
				{
					if(sharedPreference == null)
					{
						return;
					}
					mLastNotificationTime = new Date();
					long lastNotificationTimeMiliSecond = 0;
					lastNotificationTimeMiliSecond = sharedPreference.getLong(KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG, 0);
					mLastNotificationTime.setTime(lastNotificationTimeMiliSecond);
				}
				// After a notice mLastSynEnergy equals max, so the second test fails until the
				// game sends a new task; repeats then come at most once per
				// MIN_ENERGY_NOTIFICATION_INTERVAL.
				if((currentDate.getTime() - mLastNotificationTime.getTime()) >= MIN_ENERGY_NOTIFICATION_INTERVAL ||
				   (task.mLastSynEnergy < task.mMaxEnergy))
				{
					notifyMsg(NOTIFICATION_ID_ENERGE_MSG, task.mMsgEnergy);
					mLastNotificationTime = currentDate;
					saveNotificationTime(KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG, mLastNotificationTime);
					
					// Marks energy full and persists it, so this refill is not notified again
					// after a recreation.
					task.mLastSynEnergy = task.mMaxEnergy;
					saveTask();
				}
			}
		}
	}
	
	/**
	 * Returns the first index whose window [refresh, refresh + maxOffset] contains date, or -1;
	 * task must be non-null. Each mRefreshTime entry is seconds since midnight, set on a Calendar
	 * for the device's current day.
	 */
	private int searchLatestShopRefreshTime(long date, long maxOffsetInMiliSecond)
	{
		Calendar calendar = null;
		
		if(task.mCountRefreshTime == 0)
		{
			return -1;
		}
		if(task.mRefreshTime.length == 0)
		{
			return -1;
		}
		
		calendar = Calendar.getInstance();
		// date is shifted by the task's zone in minutes plus the device's raw zone offset before
		// the comparison; e.g. mTimeZoneInMinute 60 adds 3600000 ms.
		date = date + task.mTimeZoneInMinute * 60 * 1000 + calendar.get(Calendar.ZONE_OFFSET);
		for(int i = 0; i < task.mRefreshTime.length; ++i)
		{
			int second = 0;
			int minute = 0;
			int hours = 0;
			// Splits seconds since midnight into hours, minutes and seconds, e.g. 45296 gives 12 h
			// 34 min 56 s.
			hours = task.mRefreshTime[i];
			second = hours;
			minute = second / 60;
			second = second - minute * 60;
			hours = minute / 60;
			minute = minute - hours * 60;
						
			calendar.set(Calendar.HOUR_OF_DAY, hours);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, second);
			long refreshTime = calendar.getTime().getTime();
			if((date >= refreshTime) && 
			   (date <= (refreshTime + maxOffsetInMiliSecond)))
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Each mGuildBattleStartTime entry is seconds after mLastSynDate; returns the first index
	 * whose window contains date - mLastSynDate, or -1. E.g. sync at T, entry 3600: any date from
	 * T+3600000 to T+3720000 ms matches.
	 */
	private int searchLatestGuildBattleTime(long date, long maxOffsetInMiliSecond)
	{
		if(task.mCountGuildBattleStartTime == 0)
		{
			return -1;
		}
		if(task.mGuildBattleStartTime.length == 0)
		{
			return -1;
		}
		
		date = date - task.mLastSynDate;
		for(int i = 0; i < task.mGuildBattleStartTime.length; ++i)
		{
			long second = 0;
			second = task.mGuildBattleStartTime[i];
			second = second * 1000;
			if((date >= second) && 
			   (date <= (second + maxOffsetInMiliSecond)))
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Notifies once per shop refresh: a tick inside a refresh window yields an index, and a notice
	 * goes out only if the last notice time does not fall in the window of that same index.
	 */
	class HandlerSecretShopNotification extends Handler
	{
		private Date mLastNotificationTime = null;
		
		@Override
        public void handleMessage(Message msg)
		{
			if(isNotificationEnabled(NOTIFICATION_ID_SECRET_SHOP) == false)
			{
				return;
			}
			if(isGameOnForeground())
			{
				return;
			}
			if(task == null)
			{
				return;
			}
			//task has never been synced
			if(task.mLastSynDate == 0)
			{
				return;
			}
			if(task.mMsgSecretShop == null)
			{
				return;
			}
			if(task.mCountRefreshTime == 0)
			{
				return;
			}
			if(task.mRefreshTime.length == 0)
			{
				return;
			}
			
			Date currentDate = (Date)msg.obj;
			
			int refreshNumber = searchLatestShopRefreshTime(currentDate.getTime(), MAX_SHOP_REFRESH_DELAY);
			if(refreshNumber != -1)
			{
				if(mLastNotificationTime == null)
				{
					if(sharedPreference == null)
					{
						return;
					}

					mLastNotificationTime =  new Date();
					long lastNotificationTimeMiliSecond = 0;
					lastNotificationTimeMiliSecond = sharedPreference.getLong(KEY_NOTIFICATION_TIME_LAST_SECRET_SHOP_MSG, 0);
					mLastNotificationTime.setTime(lastNotificationTimeMiliSecond);
				}
				int lastRefreshNumber = -1;
				// A notice already sent in this window gives the same index and suppresses a
				// repeat, while a time outside every window gives -1 and lets the notice through.
				lastRefreshNumber = searchLatestShopRefreshTime(mLastNotificationTime.getTime(), MAX_SHOP_REFRESH_DELAY);
				if(lastRefreshNumber != refreshNumber)
				{
					notifyMsg(NOTIFICATION_ID_SECRET_SHOP, task.mMsgSecretShop);
					mLastNotificationTime =  currentDate;
					saveNotificationTime(KEY_NOTIFICATION_TIME_LAST_SECRET_SHOP_MSG, mLastNotificationTime);
				}
			}
		}
	}
	
	/**
	 * While the tracked volume is below max, sends one notice per tower recovery period and raises
	 * the tracked volume by one recovery step each time.
	 */
	class HandlerTowerVolumnNotification extends Handler
	{
		private Date mLastNotificationTime = null;
		
		@Override
        public void handleMessage(Message msg)
		{
			Log.d("PushService", "PushService:HandlerTowerNotification:receiveMsg");
			if(isNotificationEnabled(NOTIFICATION_ID_TOWER_VOLUMN) == false)
			{
				return;
			}
			if(isGameOnForeground())
			{
				return;
			}
			if(task == null)
			{
				return;
			}
			//task has never been synced
			if(task.mLastSynDate == 0)
			{
				return;
			}
			if(task.mMsgTowerVolumn == null)
			{
				return;
			}
			if(task.mRecoverTowerVolumnEachTime == 0)
			{
				return;
			}
			if(task.mRecoverTowerVolumnInSecond == 0)
			{
				return;
			}
			Date currentDate = (Date)msg.obj;
			int numRecovery = task.mRecoverTowerVolumnInSecond;
			// Nothing happens until one recovery period has passed since the last sync.
			if((currentDate.getTime() - task.mLastSynDate) >= (numRecovery * 1000))
			{
				if(mLastNotificationTime == null)
				{
					if(sharedPreference == null)
					{
						return;
					}
					mLastNotificationTime = new Date();
					long lastNotificationTimeMiliSecond = 0;
					lastNotificationTimeMiliSecond = sharedPreference.getLong(KEY_NOTIFICATION_TIME_LAST_TOWER_VOLUMN_MSG, 0);
					mLastNotificationTime.setTime(lastNotificationTimeMiliSecond);
				}
				// E.g. volume 2 of max 5, 1 per step, 3600 s: three notices at least an hour apart
				// raise the tracked value to 5, then notices stop until a new task arrives.
				if((task.mLastSynTowerVolumn < task.mMaxTowerVolumn) &&
			       (currentDate.getTime() - mLastNotificationTime.getTime()) >= task.mRecoverTowerVolumnInSecond * 1000L)
				{
					notifyMsg(NOTIFICATION_ID_TOWER_VOLUMN, task.mMsgTowerVolumn);
					mLastNotificationTime = currentDate;
					saveNotificationTime(KEY_NOTIFICATION_TIME_LAST_TOWER_VOLUMN_MSG, mLastNotificationTime);
			
					task.mLastSynTowerVolumn = task.mLastSynTowerVolumn + task.mRecoverTowerVolumnEachTime;
					saveTask();
				}
			}
		}
	}
	
	/**
	 * Uses the shop handler's once-per-window scheme, with windows measured from mLastSynDate by
	 * searchLatestGuildBattleTime.
	 */
	class HandlerGuildBattleNotification extends Handler
	{
		private Date mLastNotificationTime = null;
		
		@Override
        public void handleMessage(Message msg)
		{			
			Log.d("PushService", "PushService:HandleGuildBattleNotification:receiveMsg");
			if(isNotificationEnabled(NOTIFICATION_ID_GUILD_BATTLE) == false)
			{
				return;
			}
			if(isGameOnForeground())
			{
				return;
			}
			if(task == null)
			{
				return;
			}
			//task has never been synced
			if(task.mLastSynDate == 0)
			{
				return;
			}
			if(task.mMsgGuildBattle == null)
			{
				return;
			}
			if(task.mCountGuildBattleStartTime == 0)
			{
				return;
			}
			if(task.mGuildBattleStartTime.length == 0)
			{
				return;
			}

			Date currentDate = (Date)msg.obj;
			int refreshNumber = searchLatestGuildBattleTime(currentDate.getTime(), MAX_GUILD_BATTLE_DELAY);
			if(refreshNumber != -1)
			{
				if(mLastNotificationTime == null)
				{
					if(sharedPreference == null)
					{
						return;
					}
					mLastNotificationTime = new Date();
					long lastNotificationTimeMiliSecond = 0;
					lastNotificationTimeMiliSecond = sharedPreference.getLong(KEY_NOTIFICATION_TIME_LAST_GUILD_BATTLE_MSG, 0);
					mLastNotificationTime.setTime(lastNotificationTimeMiliSecond);				
				}
				int lastRefreshNumber = -1;
				lastRefreshNumber = searchLatestGuildBattleTime(mLastNotificationTime.getTime(), MAX_GUILD_BATTLE_DELAY);
				if(lastRefreshNumber != refreshNumber)
				{
					notifyMsg(NOTIFICATION_ID_GUILD_BATTLE, task.mMsgGuildBattle);
					mLastNotificationTime = currentDate;
					saveNotificationTime(KEY_NOTIFICATION_TIME_LAST_GUILD_BATTLE_MSG, mLastNotificationTime);
				}
			}
		}
	}
}
