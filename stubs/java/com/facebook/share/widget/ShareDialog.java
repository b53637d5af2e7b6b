// Stand-in for the Facebook SDK's ShareDialog: starts the share activity for result and reports its outcome through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * show() starts an activity with action ACTION_SHARE and request code REQUEST_CODE; the extras
 * are "contentUrl" and, for a link, "contentTitle", "contentDescription", "imageUrl". Its result:
 * RESULT_OK with an "error" extra is an error, RESULT_OK otherwise a success with the "postId"
 * extra, RESULT_CANCELED a cancel.
 */
public class ShareDialog implements Sharer {
	public static final String TAG = "ShareDialog";

	public static final int REQUEST_CODE = 0xface;
	public static final String ACTION_SHARE = "com.facebook.share.SHARE_DIALOG";

	private final Activity m_activity;

	public ShareDialog(Activity activity) {
		Log.d(TAG, "ShareDialog " + activity);
		m_activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		Log.d(TAG, "registerCallback " + callbackManager);
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				String error = data != null ? data.getStringExtra("error") : null;
				if (resultCode == Activity.RESULT_OK && error != null) {
					Log.d(TAG, "onError " + error);
					callback.onError(new FacebookException(error));
				} else if (resultCode == Activity.RESULT_OK) {
					String postId = data != null ? data.getStringExtra("postId") : null;
					Log.d(TAG, "onSuccess " + postId);
					callback.onSuccess(new Sharer.Result(postId));
				} else {
					Log.d(TAG, "onCancel");
					callback.onCancel();
				}
				return true;
			}
		});
	}

	public void show(ShareContent content) {
		Log.d(TAG, "show " + content.getContentUrl());
		Intent intent = new Intent(ACTION_SHARE);
		intent.putExtra("contentUrl", content.getContentUrl() != null ? content.getContentUrl().toString() : null);
		if (content instanceof ShareLinkContent) {
			ShareLinkContent link = (ShareLinkContent) content;
			intent.putExtra("contentTitle", link.getContentTitle());
			intent.putExtra("contentDescription", link.getContentDescription());
			intent.putExtra("imageUrl", link.getImageUrl() != null ? link.getImageUrl().toString() : null);
		}
		m_activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
