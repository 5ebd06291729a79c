/*
 * Makes every scroll last one fixed time: both startScroll overloads call Scroller's five-argument
 * form with mDuration, which is 250 ms until setDuration changes it.
 */
package com.ralterel.leting.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take the duration set with setDuration.
 */
public class SpeedScroller extends Scroller {
    private int mDuration = 250;

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration a caller passes is ignored, so the value from setDuration always wins.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
