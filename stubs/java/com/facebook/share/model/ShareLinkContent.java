// Stand-in for the Facebook SDK's ShareLinkContent: a link with its title, description and image.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
	private final String m_contentTitle;
	private final String m_contentDescription;
	private final Uri m_imageUrl;

	private ShareLinkContent(Builder builder) {
		super(builder.m_contentUrl);
		m_contentTitle = builder.m_contentTitle;
		m_contentDescription = builder.m_contentDescription;
		m_imageUrl = builder.m_imageUrl;
	}

	public String getContentTitle() {
		return m_contentTitle;
	}

	public String getContentDescription() {
		return m_contentDescription;
	}

	public Uri getImageUrl() {
		return m_imageUrl;
	}

	public static final class Builder {
		private String m_contentTitle = null;
		private String m_contentDescription = null;
		private Uri m_contentUrl = null;
		private Uri m_imageUrl = null;

		public Builder setContentTitle(String contentTitle) {
			m_contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			m_contentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			m_contentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			m_imageUrl = imageUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
