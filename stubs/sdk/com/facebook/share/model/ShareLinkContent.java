// Stand-in for the Facebook SDK's ShareLinkContent: a link with its picture, title and description.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
	private final Uri contentUrl;
	private final Uri imageUrl;
	private final String contentTitle;
	private final String contentDescription;

	private ShareLinkContent(Builder b) {
		contentUrl = b.contentUrl;
		imageUrl = b.imageUrl;
		contentTitle = b.contentTitle;
		contentDescription = b.contentDescription;
	}

	public Uri getContentUrl() { return contentUrl; }
	public Uri getImageUrl() { return imageUrl; }
	public String getContentTitle() { return contentTitle; }
	public String getContentDescription() { return contentDescription; }

	public static final class Builder {
		private Uri contentUrl;
		private Uri imageUrl;
		private String contentTitle;
		private String contentDescription;

		public Builder setContentUrl(Uri contentUrl) { this.contentUrl = contentUrl; return this; }
		public Builder setImageUrl(Uri imageUrl) { this.imageUrl = imageUrl; return this; }
		public Builder setContentTitle(String contentTitle) { this.contentTitle = contentTitle; return this; }
		public Builder setContentDescription(String contentDescription) { this.contentDescription = contentDescription; return this; }
		public ShareLinkContent build() { return new ShareLinkContent(this); }
	}
}
