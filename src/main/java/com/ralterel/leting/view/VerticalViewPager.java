/*
 * Reuses ViewPager's horizontal paging for pages stacked vertically. Each touch is mapped so that
 * vertical travel looks horizontal to the superclass. A wrapping page transformer then undoes each
 * page's sideways slide and moves the page by the same fraction of its height.
 */
package com.ralterel.leting.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose pages lie one below the other: touches are turned by 90 degrees and every
 * page is moved from its column into its row before the page transformer given runs.
 * A scroller set into mScroller drives the page changes.
 */
public class VerticalViewPager extends ViewPager {
    private Scroller mScroller;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Installs the wrapper even without a custom transformer, since the vertical layout lives
        // in it.
        setPageTransformer(false, null);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationY(0);
                if (transformer != null) {
                    transformer.transformPage(page, position);
                }
                // Pages sit in a row, position 1 being one width to the right. Subtracting
                // position times width brings each back to x 0, and adding position times height
                // puts it below instead; position -0.5 ends half a height up. Any X the given
                // transformer set is overwritten.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getTranslationY() + position * page.getHeight());
            }
        });
    }

    @Override
    public void setCurrentItem(int item) {
        if (mScroller != null) {
            try {
                Field f = ViewPager.class.getDeclaredField("mScroller");
                f.setAccessible(true);
                f.set(this, mScroller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.setCurrentItem(item);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth(), h = getHeight();
        // Changes the event in place, scaling each axis to the other's size: on a 400x800 view,
        // (100,400) becomes (200,200).
        ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Applying the swap twice restores the original coordinates, so the event leaves
        // interception unchanged.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
