/*
 * Stand-in for the maker's ad SDK: which views of an ad row show the ad (see README). Plain.
 */
package com.zaldenix.adsdk.nativeads;

public class ViewBinder {
	final int layoutId;
	final int titleId;
	final int mainImageId;

	private ViewBinder(Builder builder) {
		layoutId = builder.layoutId;
		titleId = builder.titleId;
		mainImageId = builder.mainImageId;
	}

	public static class Builder {
		private final int layoutId;
		private int titleId;
		private int mainImageId;

		public Builder(int layoutId) {
			this.layoutId = layoutId;
		}

		public Builder titleId(int id) {
			titleId = id;
			return this;
		}

		public Builder mainImageId(int id) {
			mainImageId = id;
			return this;
		}

		public ViewBinder build() {
			return new ViewBinder(this);
		}
	}
}
