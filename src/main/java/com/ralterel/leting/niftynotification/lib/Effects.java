package com.ralterel.leting.niftynotification.lib;

import android.view.View;

/**
 * How a banner enters and leaves its ViewGroup.
 */
public enum Effects {
	/** Slides down from above the top edge, and back up when it leaves. */
	slideIn;

	void in(View v, long duration) {
		v.setTranslationY(-v.getLayoutParams().height);
		v.animate().translationY(0).setDuration(duration);
	}

	void out(View v, long duration, Runnable end) {
		v.animate().translationY(-v.getLayoutParams().height).setDuration(duration).withEndAction(end);
	}
}
