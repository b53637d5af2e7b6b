/*
 * Shares a game link on the platform named in the game's request. Facebook builds link content and
 * shows the activity's share dialog, then answers only when one of the onFBShare callbacks fires.
 * Twitter, LINE and Google send a plain-text intent to the fixed package and answer at once. An
 * unknown platform, or a missing target app, gets a failed answer straight away. Every answer goes
 * to the game through sendResponse as a MsgLocPlatformShareResponse.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;
import com.syvitia.bzbee.magiccarddeluxe.msgs.IMsgHandler;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPlatformShareRequest;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPlatformShareResponse;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

/**
 * Shares a link for the game: Facebook through the activity's share dialog (its callbacks answer),
 * Twitter, LINE and Google through a text share to that app.
 */
public class HandlerPlatformShare extends IMsgHandler {

	public static final String TAG = "HandlerPlatformShare";

	public static final String PACKAGE_TWITTER = "com.twitter.android";
	public static final String PACKAGE_LINE = "jp.naver.line.android";
	public static final String PACKAGE_GOOGLE = "com.google.android.apps.plus";

	private static HandlerPlatformShare s_Instance = new HandlerPlatformShare();

	private MagicCardDeluxe m_Activity = null;

	public static HandlerPlatformShare getInstance() {
		return s_Instance;
	}

	public boolean initialize(MagicCardDeluxe activity) {
		m_Activity = activity;

		MsgMgr.getInstance().registerMessage(10100, this, "onMsgLocPlatformShareRequest");

		return true;
	}

	public void onMsgLocPlatformShareRequest(int msgId, RawDataInputStream dataReader) {
		MsgLocPlatformShareRequest msg = new MsgLocPlatformShareRequest(dataReader);
		Log.d(TAG, "onMsgLocPlatformShareRequest: platform " + msg.m_ePlatform + " link " + msg.m_link);

		// Each branch ends in exactly one response: either sent directly or left to a Facebook
		// callback.
		switch (msg.m_ePlatform) {
		case MsgLocPlatformShareRequest.LOGIN_PLATFORM_FACEBOOK:
			shareFacebook(msg);
			break;
		case MsgLocPlatformShareRequest.LOGIN_PLATFORM_TWITTER:
			shareToApp(msg, PACKAGE_TWITTER);
			break;
		case MsgLocPlatformShareRequest.LOGIN_PLATFORM_LINE:
			shareToApp(msg, PACKAGE_LINE);
			break;
		case MsgLocPlatformShareRequest.LOGIN_PLATFORM_GOOGLE:
			shareToApp(msg, PACKAGE_GOOGLE);
			break;
		default:
			sendResponse(MsgLocPlatformShareResponse.RESULT_FAILED, "unsupported platform " + msg.m_ePlatform);
			break;
		}
	}

	/**
	 * The answer comes from the share dialog's callback (onFBShareSuccess, onFBShareCancel,
	 * onFBShareErr).
	 */
	private void shareFacebook(MsgLocPlatformShareRequest msg) {
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		builder.setContentTitle(msg.m_name);
		builder.setContentDescription(msg.m_description);
		// An empty link or picture is left unset on the content rather than parsed into an empty
		// Uri. Title and description are always set.
		if (msg.m_link.length() > 0) {
			builder.setContentUrl(Uri.parse(msg.m_link));
		}
		if (msg.m_picture.length() > 0) {
			builder.setImageUrl(Uri.parse(msg.m_picture));
		}
		// No response is sent here. One of onFBShareSuccess, onFBShareCancel or onFBShareErr must
		// be called for the game to get its answer.
		m_Activity.m_shareDialog.show(builder.build());
	}

	private void shareToApp(MsgLocPlatformShareRequest msg, String strPackage) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Other apps get only the description and the link joined by a space. The name and picture
		// are used for Facebook alone.
		intent.putExtra(Intent.EXTRA_TEXT, msg.m_description + " " + msg.m_link);
		intent.setPackage(strPackage);

		// Binding the intent to one package makes resolveActivity return null when that app is not
		// installed or cannot take text/plain.
		if (intent.resolveActivity(m_Activity.getPackageManager()) == null) {
			sendResponse(MsgLocPlatformShareResponse.RESULT_FAILED, strPackage + " is not installed");
			return;
		}

		m_Activity.startActivity(intent);
		// RESULT_OK here means the share app was opened, not that the post was made.
		sendResponse(MsgLocPlatformShareResponse.RESULT_OK, "");
	}

	public void onFBShareSuccess() {
		sendResponse(MsgLocPlatformShareResponse.RESULT_OK, "");
	}

	public void onFBShareCancel() {
		sendResponse(MsgLocPlatformShareResponse.RESULT_CANCELLED, "");
	}

	public void onFBShareErr(String strError) {
		sendResponse(MsgLocPlatformShareResponse.RESULT_FAILED, strError);
	}

	private void sendResponse(int nResult, String strError) {
		Log.d(TAG, "sendResponse: " + nResult + " " + strError);
		MsgMgr.getInstance().sendMessage(new MsgLocPlatformShareResponse(nResult, strError));
	}
}
