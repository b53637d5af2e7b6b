// Stand-in for the Twitter Kit's Twitter: the Fabric kit built from the app's auth config.
package com.twitter.sdk.android;

import android.util.Log;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
	public static final String TAG = "Twitter";

	private final TwitterAuthConfig m_authConfig;

	public Twitter(TwitterAuthConfig authConfig) {
		Log.d(TAG, "Twitter " + authConfig.getConsumerKey());
		m_authConfig = authConfig;
	}

	@Override
	public String getIdentifier() {
		return "com.twitter.sdk.android:twitter";
	}
}
