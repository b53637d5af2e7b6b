// Stand-in for the Facebook SDK's AppLinkData: hands out the deferred app link a test set, once, from a background thread.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class AppLinkData {
	public static final String TAG = "AppLinkData";

	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private static Uri s_DeferredAppLink = null;

	private final Uri m_targetUri;

	private AppLinkData(Uri targetUri) {
		m_targetUri = targetUri;
	}

	public Uri getTargetUri() {
		return m_targetUri;
	}

	// Test hook: the next fetch delivers this link.
	public static synchronized void setDeferredAppLink(Uri uri) {
		Log.d(TAG, "setDeferredAppLink " + uri);
		s_DeferredAppLink = uri;
	}

	private static synchronized Uri takeDeferredAppLink() {
		Uri uri = s_DeferredAppLink;
		s_DeferredAppLink = null;
		return uri;
	}

	public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
		Log.d(TAG, "fetchDeferredAppLinkData " + context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri uri = takeDeferredAppLink();
				Log.d(TAG, "onDeferredAppLinkDataFetched " + uri);
				completionHandler.onDeferredAppLinkDataFetched(uri != null ? new AppLinkData(uri) : null);
			}
		}, TAG).start();
	}
}
