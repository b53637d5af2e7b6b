// Stand-in for the Twitter Kit's TwitterAuthConfig: the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
	private final String m_consumerKey;
	private final String m_consumerSecret;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		m_consumerKey = consumerKey;
		m_consumerSecret = consumerSecret;
	}

	public String getConsumerKey() {
		return m_consumerKey;
	}
}
