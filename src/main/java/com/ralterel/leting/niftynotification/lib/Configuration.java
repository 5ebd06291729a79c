/*
 * Holds the look and timing of a NiftyNotificationView banner, fixed once built: Builder starts
 * from defaults, each setter changes one value and returns the Builder for chaining, and build
 * copies the values into a Configuration whose fields are final.
 */
package com.ralterel.leting.niftynotification.lib;

/**
 * How a NiftyNotificationView banner looks and how long it stays; made with Builder.
 */
public class Configuration {
	/**
	 * Milliseconds for each of the enter and leave animations; the banner starts to leave after
	 * animDuration plus displayDuration.
	 */
	final long animDuration;
	final long displayDuration;
	/**
	 * Colour strings go to Color.parseColor, so they must be in a form it accepts, such as
	 * "#rrggbb" or "#aarrggbb".
	 */
	final String backgroundColor;
	final String textColor;
	/**
	 * Pixels, applied on all four sides of the text.
	 */
	final int textPadding;
	/**
	 * Pixels; used as the banner's layout height and so also as the distance the slide effect
	 * moves it.
	 */
	final int viewHeight;
	final int textLines;
	final int textGravity;

	private Configuration(Builder b) {
		animDuration = b.animDuration;
		displayDuration = b.displayDuration;
		backgroundColor = b.backgroundColor;
		textColor = b.textColor;
		textPadding = b.textPadding;
		viewHeight = b.viewHeight;
		textLines = b.textLines;
		textGravity = b.textGravity;
	}

	public static class Builder {
		private long animDuration = 700;
		private long displayDuration = 1500;
		private String backgroundColor = "#cc2a2a2a";
		private String textColor = "#ffffff";
		private int textPadding = 5;
		private int viewHeight = 48;
		private int textLines = 2;
		private int textGravity = android.view.Gravity.CENTER;

		public Builder setAnimDuration(long animDuration) {
			this.animDuration = animDuration;
			return this;
		}

		public Builder setDispalyDuration(long displayDuration) {
			this.displayDuration = displayDuration;
			return this;
		}

		public Builder setBackgroundColor(String backgroundColor) {
			this.backgroundColor = backgroundColor;
			return this;
		}

		public Builder setTextColor(String textColor) {
			this.textColor = textColor;
			return this;
		}

		public Builder setTextPadding(int textPadding) {
			this.textPadding = textPadding;
			return this;
		}

		public Builder setViewHeight(int viewHeight) {
			this.viewHeight = viewHeight;
			return this;
		}

		public Builder setTextLines(int textLines) {
			this.textLines = textLines;
			return this;
		}

		public Builder setTextGravity(int textGravity) {
			this.textGravity = textGravity;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
