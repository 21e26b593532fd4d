/*
 * Stand-in for the maker's ad SDK: the text, image and link of an ad (see README). Plain.
 */
package com.zaldenix.adsdk.nativeads;

public class AdContent {
	final String titleContent;
	final String mainImageUrl;
	final String actionUrl;

	private AdContent(Builder builder) {
		titleContent = builder.titleContent;
		mainImageUrl = builder.mainImageUrl;
		actionUrl = builder.actionUrl;
	}

	public static class Builder {
		private String titleContent;
		private String mainImageUrl;
		private String actionUrl;

		public Builder titleContent(String text) {
			titleContent = text;
			return this;
		}

		public Builder mainImageUrl(String url) {
			mainImageUrl = url;
			return this;
		}

		public Builder actionUrl(String url) {
			actionUrl = url;
			return this;
		}

		public AdContent build() {
			return new AdContent(this);
		}
	}
}
