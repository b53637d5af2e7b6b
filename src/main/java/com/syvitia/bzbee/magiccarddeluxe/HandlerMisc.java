/*
 * Handles the game's miscellaneous messages and answers questions about the native game's data.
 * The static queries read DataLayer.GetData by index and compare the result. initialize stores the
 * activity, starts GCM and ADM, and registers each message id with a handler method name.
 * IMsgHandler then calls these methods on the main thread. Several handlers turn the message into
 * an intent: a browser, a mail app, PushService, or a share. Others send an answer back through
 * MsgMgr. A rewards deep link is held in the activity's m_deep_link until the lobby is reached,
 * then opened once and cleared.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.syvitia.bzbee.magiccarddeluxe.msgs.IMsgHandler;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPayMyCard;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPlatformCopy;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPlatformNotifyLoginDay;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPushService;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPushSetting;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocRoleInfo;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocSendingIoRequest;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocSendingIoResponse;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocShowView;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocTapjoyActionComplete;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocUpdateRequest;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgNotEmailTool;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgSendEmail;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.tapjoy.TapjoyConnect;

/**
 * Handles the game's miscellaneous messages (role info, web views, mail, push settings, clipboard,
 * Tapjoy, lobby entry, MyCard, sending) and answers questions about the game's data.
 */
public class HandlerMisc extends IMsgHandler {

	public static final String TAG = "HandlerMisc";

	// DataLayer.GetData indexes
	public static final int DATA_GAME_ID = 0;
	public static final int DATA_PLATFORM = 1;
	public static final int DATA_CHANNEL = 3;
	public static final int DATA_ENVIRONMENT = 4;
	public static final int DATA_PLAYER_NAME = 5;
	public static final int DATA_PLAYER_LEVEL = 6;
	public static final int DATA_LANGUAGE = 7;
	public static final int DATA_REWARDS_URL = 8;
	public static final int DATA_MYCARD_URL = 9;

	/**
	 * Created eagerly. Every handler uses the activity set in initialize, so no message may arrive
	 * before initialize runs.
	 */
	private static HandlerMisc s_Instance = new HandlerMisc();

	/**
	 * Set only by the login-day message and never cleared in this class.
	 */
	private static boolean s_bEnterLobby = false;
	private static String s_strDumpFilePath = null;

	private MagicCardDeluxe m_Activity = null;
	private String m_strIggId = "";

	public static HandlerMisc getInstance() {
		return s_Instance;
	}

	// ----------------------------------------------------------------------
	// game data
	// ----------------------------------------------------------------------
	public static boolean isPlatForm(String platform) {
		// GetData may return null. equals then just gives false, but platform itself must not be
		// null.
		return platform.equals(DataLayer.GetData(DATA_PLATFORM));
	}

	public static boolean isLang(String lang) {
		return lang.equals(DataLayer.GetData(DATA_LANGUAGE));
	}

	public static boolean isChannel(int channel) {
		return isDataNumber(DATA_CHANNEL, channel);
	}

	public static boolean isEnvironment(int environment) {
		return isDataNumber(DATA_ENVIRONMENT, environment);
	}

	/**
	 * True when the data at the index is the number given; a value that is no number is false.
	 */
	private static boolean isDataNumber(int index, int number) {
		try {
			// GetData returning "3" with number 3 gives true. parseInt throws
			// NumberFormatException on null or text such as "abc", so those cases read as false.
			return Integer.parseInt(DataLayer.GetData(index)) == number;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String getGameId() {
		return DataLayer.GetData(DATA_GAME_ID);
	}

	public static boolean hasEnterLobby() {
		return s_bEnterLobby;
	}

	public static void setDumpFilePath(String path) {
		s_strDumpFilePath = path;
	}

	public String getName() {
		return DataLayer.GetData(DATA_PLAYER_NAME);
	}

	public String getLevel() {
		return DataLayer.GetData(DATA_PLAYER_LEVEL);
	}

	/**
	 * The igg id of the last role info, "" before any arrives.
	 */
	public String getCurrentIggId() {
		return m_strIggId;
	}

	// ----------------------------------------------------------------------
	// initialize
	// ----------------------------------------------------------------------
	public boolean initialize(MagicCardDeluxe activity) {
		m_Activity = activity;

		// GCM and ADM get the same activity before any message is registered.
		HandlerGcm.getInstance().initialize(activity);
		HandlerAdm.getInstance().initialize(activity);

		MsgMgr msgMgr = MsgMgr.getInstance();
		// Each id is bound to a public method by name. IMsgHandler calls it by reflection with
		// (int, RawDataInputStream). Renaming a method or changing its signature only logs an
		// error when the message arrives.
		msgMgr.registerMessage(10029, this, "onMsgLocRoleInfo");
		msgMgr.registerMessage(10023, this, "onMsgLocShowView");
		msgMgr.registerMessage(10017, this, "onMsgLocUpdateRequest");
		msgMgr.registerMessage(10038, this, "onMsgSendEmail");
		msgMgr.registerMessage(10090, this, "onMsgLocPushService");
		msgMgr.registerMessage(10091, this, "onMsgLocPushSetting");
		msgMgr.registerMessage(10110, this, "onMsgLocPlatformCopy");
		msgMgr.registerMessage(10120, this, "onMsgLocTapjoyActionComplete");
		msgMgr.registerMessage(10026, this, "onMsgLocPlatformNotifyLoginDay");
		msgMgr.registerMessage(10130, this, "onMsgLocPayMyCard");
		msgMgr.registerMessage(10024, this, "onMsgLocSendingIoRequest");

		return true;
	}

	// ----------------------------------------------------------------------
	// web
	// ----------------------------------------------------------------------

	/**
	 * Closes the in-game web dialogs; web pages call this from their script thread, so the work is
	 * done on the ui thread.
	 */
	public void closeWeb() {
		// The activity is copied to a final local so the Runnable captures the instance current at
		// this call.
		final MagicCardDeluxe activity = m_Activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.closeWeb();
			}
		});
	}

	public void navigateToUrl(String strUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
		// startActivity throws ActivityNotFoundException when no app handles the scheme. The error
		// is only logged, and the game gets no reply.
		try {
			m_Activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "navigateToUrl: no app opens " + strUrl, e);
		}
	}

	/**
	 * Shows the rewards page with the kept deep link's query, then forgets the link so it opens
	 * once.
	 */
	public void openDeepLinkReward() {
		String strUrl = DataLayer.GetData(DATA_REWARDS_URL);
		String query = Uri.parse(m_Activity.m_deep_link).getEncodedQuery();
		if (query != null && query.length() > 0) {
			strUrl = strUrl + "?" + query;
		}
		Log.d(TAG, "openDeepLinkReward: " + strUrl);
		m_Activity.showWeb(strUrl);
		// Clearing the link stops later login-day messages from matching the rewards check and
		// reopening the page.
		m_Activity.m_deep_link = "";
	}

	// ----------------------------------------------------------------------
	// messages
	// ----------------------------------------------------------------------
	public void onMsgLocRoleInfo(int msgId, RawDataInputStream dataReader) {
		MsgLocRoleInfo msg = new MsgLocRoleInfo(dataReader);
		// The igg id is stored before billing sees the role, so getCurrentIggId is already current
		// during that call.
		m_strIggId = msg.strIggId;
		HandlerBilling.getInstance().onMsgLocRoleInfo(msg);
	}

	public void onMsgLocShowView(int msgId, RawDataInputStream dataReader) {
		MsgLocShowView msg = new MsgLocShowView(dataReader);
		// The message decides whether the address opens in an outside app or in the game's own web
		// view with a title.
		if (msg.bOpenWithExternalApp) {
			navigateToUrl(msg.strUrl);
		} else {
			m_Activity.showWeb(msg.strUrl, msg.strTitle);
		}
	}

	public void onMsgLocUpdateRequest(int msgId, RawDataInputStream dataReader) {
		MsgLocUpdateRequest msg = new MsgLocUpdateRequest(dataReader);
		navigateToUrl(msg.strUrl);
	}

	public void onMsgSendEmail(int msgId, RawDataInputStream dataReader) {
		MsgSendEmail msg = new MsgSendEmail(dataReader);
		// ACTION_SENDTO with a mailto: address limits the choice to mail apps. The recipient comes
		// from the message's strUrl field.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + msg.strUrl));
		intent.putExtra(Intent.EXTRA_SUBJECT, msg.strTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msg.strContent);
		// Resolving before starting avoids an ActivityNotFoundException. When no mail app exists,
		// the game gets MsgNotEmailTool so it can react.
		if (intent.resolveActivity(m_Activity.getPackageManager()) != null) {
			m_Activity.startActivity(intent);
		} else {
			Log.d(TAG, "onMsgSendEmail: no mail app");
			MsgMgr.getInstance().sendMessage(new MsgNotEmailTool());
		}
	}

	public void onMsgLocPushService(int msgId, RawDataInputStream dataReader) {
		MsgLocPushService msg = new MsgLocPushService(dataReader);

		PushServiceTask task = new PushServiceTask();
		// Stamped with the wall-clock time this message arrived, in milliseconds, alongside the
		// game's last-synced energy.
		task.mLastSynDate = System.currentTimeMillis();
		task.mLastSynEnergy = msg.mLastSynEnergy;
		task.mMaxEnergy = msg.mMaxEnergy;
		task.mRecoverTimeInSecond = msg.mRecoverTimeInSecond;
		task.mRecoverEnergyEachTime = msg.mRecoverEnergyEachTime;
		task.mMsgEnergy = msg.mMsgEnergy;

		task.mMsgSecretShop = msg.mMsgSecretShop;
		task.mTimeZoneInMinute = msg.mTimeZoneInMinute;
		task.mCountRefreshTime = msg.mCountRefreshTime;
		task.mRefreshTime = msg.mRefreshTime;

		task.mLastSynTowerVolumn = msg.mLastSynTowerVolumn;
		task.mMaxTowerVolumn = msg.mMaxTowerVolumn;
		task.mRecoverTowerVolumnInSecond = msg.mRecoverTowerVolumnInSecond;
		task.mRecoverTowerVolumnEachTime = msg.mRecoverTowerVolumnEachTime;
		task.mMsgTowerVolumn = msg.mMsgTowerVolumn;

		task.mMsgGuildBattle = msg.mMsgGuildBattle;
		task.mCountGuildBattleStartTime = msg.mCountGuildBattleStartTime;
		task.mGuildBattleStartTime = msg.mGuildBattleStartTime;

		Intent intent = new Intent(m_Activity, PushService.class);
		// The task travels as JSON under PUSH_SERVICE_TASK. Settings travel under
		// PUSH_SERVICE_SETTING, so the two messages use different extra keys for the same service.
		intent.putExtra(PushService.PUSH_SERVICE_TASK, task.toJsonString());
		m_Activity.startService(intent);
	}

	public void onMsgLocPushSetting(int msgId, RawDataInputStream dataReader) {
		MsgLocPushSetting msg = new MsgLocPushSetting(dataReader);
		Intent intent = new Intent(m_Activity, PushService.class);
		// Gson serialises the whole settings message, so its field names become the JSON keys.
		intent.putExtra(PushService.PUSH_SERVICE_SETTING, new Gson().toJson(msg));
		m_Activity.startService(intent);
	}

	public void onMsgLocPlatformCopy(int msgId, RawDataInputStream dataReader) {
		MsgLocPlatformCopy msg = new MsgLocPlatformCopy(dataReader);
		ClipboardManager clipboard = (ClipboardManager) m_Activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip gets the label "content" and holds the message text as plain text.
		clipboard.setPrimaryClip(ClipData.newPlainText("content", msg.m_content));
	}

	public void onMsgLocTapjoyActionComplete(int msgId, RawDataInputStream dataReader) {
		MsgLocTapjoyActionComplete msg = new MsgLocTapjoyActionComplete(dataReader);
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		// No Tapjoy instance means the action is logged and dropped. It is neither queued nor
		// reported to the game.
		if (tapjoy != null) {
			tapjoy.actionComplete(msg.m_actionId);
		} else {
			Log.d(TAG, "onMsgLocTapjoyActionComplete: tapjoy not connected, " + msg.m_actionId);
		}
	}

	/**
	 * The player is in the lobby: a rewards deep link that arrived before now opens.
	 */
	public void onMsgLocPlatformNotifyLoginDay(int msgId, RawDataInputStream dataReader) {
		MsgLocPlatformNotifyLoginDay msg = new MsgLocPlatformNotifyLoginDay(dataReader);
		Log.d(TAG, "onMsgLocPlatformNotifyLoginDay: first " + msg.bIsFirstLogin + " day " + msg.unDay);
		// The flag is set before the link check, so hasEnterLobby becomes true even when no link
		// is waiting.
		s_bEnterLobby = true;
		if (m_Activity.m_deep_link.contains(m_Activity.getPackageName() + "://rewards")) {
			openDeepLinkReward();
		}
	}

	public void onMsgLocPayMyCard(int msgId, RawDataInputStream dataReader) {
		MsgLocPayMyCard msg = new MsgLocPayMyCard(dataReader);
		// Each value is encoded on its own. For example, sn "A1" and NTD 150 give
		// "?sn=A1&NTD=150&nameForUI=" followed by the encoded name.
		String strUrl = DataLayer.GetData(DATA_MYCARD_URL)
				+ "?sn=" + Uri.encode(msg.m_sn)
				+ "&NTD=" + Uri.encode(String.valueOf(msg.m_NTD))
				+ "&nameForUI=" + Uri.encode(msg.m_nameForUI);
		Log.d(TAG, "onMsgLocPayMyCard: " + strUrl);
		// Goes through showActivity, not showWeb, unlike the other in-game pages here.
		m_Activity.showActivity(strUrl);
	}

	/**
	 * No sending service is part of this game, so every request is answered as unsupported.
	 */
	public void onMsgLocSendingIoRequest(int msgId, RawDataInputStream dataReader) {
		MsgLocSendingIoRequest msg = new MsgLocSendingIoRequest(dataReader);
		Log.d(TAG, "onMsgLocSendingIoRequest: user " + msg.userId + " unsupported");
		// The reply is sent on every request, so the game never waits for an answer that does not
		// come.
		MsgMgr.getInstance().sendMessage(new MsgLocSendingIoResponse(MsgLocSendingIoResponse.RESULT_UNSUPPORT, "no sending service"));
	}
}
