// Stand-in for the Facebook SDK's ShareContent: the base of what a share dialog shares.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
	private final Uri m_contentUrl;

	protected ShareContent(Uri contentUrl) {
		m_contentUrl = contentUrl;
	}

	public Uri getContentUrl() {
		return m_contentUrl;
	}
}
