// Stand-in for the Facebook SDK's Sharer: what shares content, and the result of a share.
package com.facebook.share;

public interface Sharer {
	class Result {
		private final String m_postId;

		public Result(String postId) {
			m_postId = postId;
		}

		public String getPostId() {
			return m_postId;
		}
	}
}
