/*
 * Checks the reminders PushService posts from the task the game syncs. The first test goes through
 * the game: message 10091 switches one reminder kind off, message 10090 sends the task, and the
 * service starts they requested are replayed into one real service tick. The other tests build a
 * PushServiceTask directly, backdate mLastSynDate and call remind repeatedly. Passing null on the
 * second call reuses the task the service saved, which shows that each kind also remembers its
 * last reminder and stays quiet until its rule allows another.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torbezo.gp.deckheroesjp.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	/**
	 * These are the notification ids each reminder kind is posted under. GUILD is also the kind
	 * switched off in the first test.
	 */
	private static final int ENERGY = 10001, SHOP = 10002, TOWER = 10003, GUILD = 10004;

	private final Application m_app = RuntimeEnvironment.getApplication();
	private final NotificationManager m_nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void gameTaskAndSettingPostRemindersWhileTheGameIsAway() throws Exception {
		Game.start();
		Game.send(10091, out -> {
			out.writeInt(GUILD);
			out.writeBoolean(false);
		});
		Game.send(10090, out -> { // energy, tower volume, secret shop, guild battle
			out.writeInt(100); out.writeInt(100); out.writeInt(300); out.writeInt(5); out.writeString("Energy full");
			out.writeInt(0); out.writeInt(0); out.writeInt(0); out.writeInt(0); out.writeString("");
			out.writeString(""); out.writeInt(0); out.writeInt(0);
			out.writeString("Guild battle"); out.writeInt(1); out.writeInt(0);
		});
		// Each lookup discards the starts it skips, so the setting start is fetched first.
		// Fetching the task first would drop a setting start queued ahead of it.
		Intent setting = PushServiceStart.requested(PushService.PUSH_SERVICE_SETTING);
		Intent task = PushServiceStart.requested(PushService.PUSH_SERVICE_TASK);

		// Both intents reach one service before its first tick, so the guild reminder is evaluated
		// with its setting already off.
		PushServiceStart.run(setting, task).destroy();

		Notification energy = shadowOf(m_nm).getNotification(ENERGY);
		assertNotNull(energy);
		assertEquals(m_app.getString(R.string.app_name), energy.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Energy full", energy.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_stat, energy.getSmallIcon().getResId());
		assertEquals(MagicCardDeluxe.class.getName(), shadowOf(energy.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNull(shadowOf(m_nm).getNotification(GUILD));

		SharedPreferences prefs = m_app.getSharedPreferences("ServicePreference", Context.MODE_PRIVATE);
		assertEquals("Guild battle", PushServiceTask.fromJsonString(prefs.getString(PushService.PUSH_SERVICE_TASK, null)).mMsgGuildBattle);
		// The setting is stored under KEY_NOTIFICATION_SETTING formatted with the notification id,
		// with a default of true. Reading false therefore shows that the 10091 message was saved.
		assertFalse(prefs.getBoolean(String.format(PushService.KEY_NOTIFICATION_SETTING, GUILD), true));
	}

	@Test
	public void energyRemindsOnceRecoveredThenWaitsADayWhileFull() throws Exception {
		PushServiceTask task = new PushServiceTask();
		// Going from 40 to 100 energy at 5 per 300 s takes (100 - 40) / 5 = 12 steps, which is
		// 3600 s. Energy is therefore not yet full 3500 s after sync, and full 3700 s after it.
		task.mLastSynEnergy = 40;
		task.mMaxEnergy = 100;
		task.mRecoverEnergyEachTime = 5;
		task.mRecoverTimeInSecond = 300;
		task.mMsgEnergy = "Energy";
		task.mLastSynDate = System.currentTimeMillis() - 3500 * 1000L;
		assertNull("12 steps of 300 s are not over", remind(ENERGY, task));

		task.mLastSynDate = System.currentTimeMillis() - 3700 * 1000L;
		// The reminder is held back while MagicCardDeluxe is the top activity of a running task,
		// even though energy is full.
		setGameInFront(true);
		assertNull("the game is in front", remind(ENERGY, task));
		setGameInFront(false);
		assertNotNull(remind(ENERGY, task));

		assertNull("the saved task counts energy full and the last reminder is recent", remind(ENERGY, null));
	}

	@Test
	public void towerRemindsOnePeriodAfterSyncWhileBelowMax() throws Exception {
		PushServiceTask task = new PushServiceTask();
		// When volume equals the maximum, no reminder comes however old the sync is. At 3 of 5, a
		// reminder comes only after one 3600 s recovery period has passed since sync, so 1800 s is
		// too early.
		task.mLastSynTowerVolumn = 5;
		task.mMaxTowerVolumn = 5;
		task.mRecoverTowerVolumnEachTime = 1;
		task.mRecoverTowerVolumnInSecond = 3600;
		task.mMsgTowerVolumn = "Tower";
		task.mLastSynDate = System.currentTimeMillis() - 3700 * 1000L;
		assertNull("volume is full", remind(TOWER, task));

		task.mLastSynTowerVolumn = 3;
		task.mLastSynDate = System.currentTimeMillis() - 1800 * 1000L;
		assertNull("one period is not over", remind(TOWER, task));

		task.mLastSynDate = System.currentTimeMillis() - 3700 * 1000L;
		assertNotNull(remind(TOWER, task));
		assertNull("the last reminder is less than a period ago", remind(TOWER, null));
	}

	@Test
	public void secretShopRemindsOncePerRefreshWindowOfTheGameClock() throws Exception {
		// Forcing the default zone makes the device clock agree with mTimeZoneInMinute below. The
		// original zone is restored in finally so later tests see it.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			// the game sends its zone in minutes west of UTC: here the device's own zone
			Calendar now = Calendar.getInstance();
			// secondOfDay is the local time now, in seconds since midnight. The refresh times are
			// set relative to it: 300 s back falls outside the reminder window and 30 s back falls
			// inside it.
			int secondOfDay = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);

			PushServiceTask task = new PushServiceTask();
			task.mLastSynDate = System.currentTimeMillis();
			task.mMsgSecretShop = "Shop";
			task.mCountRefreshTime = 1;
			task.mTimeZoneInMinute = -540;
			task.mRefreshTime = new int[] { secondOfDay - 300 };
			assertNull("5 minutes after the refresh is past the 2 minute window", remind(SHOP, task));

			task.mRefreshTime = new int[] { secondOfDay - 30 };
			assertNotNull(remind(SHOP, task));
			assertNull("this window was reported", remind(SHOP, null));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void guildBattleRemindsOncePerWindowAfterSync() throws Exception {
		PushServiceTask task = new PushServiceTask();
		task.mMsgGuildBattle = "Guild";
		task.mCountGuildBattleStartTime = 1;
		// The battle starts 3600 s after sync. At 1800 s after sync it has not started yet; at
		// 3630 s it has, and the reminder is posted once.
		task.mGuildBattleStartTime = new int[] { 3600 };
		task.mLastSynDate = System.currentTimeMillis() - 1800 * 1000L;
		assertNull("the battle starts in 30 minutes", remind(GUILD, task));

		task.mLastSynDate = System.currentTimeMillis() - 3630 * 1000L;
		assertNotNull(remind(GUILD, task));
		assertNull("this window was reported", remind(GUILD, null));
	}

	/** One tick of a new PushService given the task (null: the saved one); the notification it posted under id. */
	private Notification remind(int id, PushServiceTask task) throws InterruptedException {
		// Cancelling everything first means getNotification sees only what this tick posts. The
		// task travels as JSON under the PUSH_SERVICE_TASK extra.
		m_nm.cancelAll();
		Intent intent = new Intent(m_app, PushService.class);
		if (task != null)
			intent.putExtra(PushService.PUSH_SERVICE_TASK, task.toJsonString());
		PushServiceStart.run(intent).destroy();
		return shadowOf(m_nm).getNotification(id);
	}

	private void setGameInFront(boolean inFront) {
		// An empty task list means no game activity is in front. The one-task list puts
		// MagicCardDeluxe on top.
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		info.topActivity = new ComponentName(m_app, MagicCardDeluxe.class);
		ActivityManager am = (ActivityManager) m_app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(inFront ? Collections.singletonList(info) : Collections.emptyList());
	}
}
