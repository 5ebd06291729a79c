/*
 * Draws one filled bar as wide as the view's width divided by the pager's page count, placed by
 * the current page plus the scroll offset. setViewPager makes this view the pager's page-change
 * listener, and any other listener must be given through setOnPageChangeListener to keep receiving
 * events. Page events update mCurrentPage and mPositionOffset and redraw before being passed on.
 */
package com.ralterel.leting.lemap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.letv.ralterel.cheji.R;

/**
 * A line under the title of the current page of a ViewPager, following the page as it scrolls.
 * It takes the pager's page events and hands them on to the listener given to it.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPositionOffset;
    private boolean mFades;
    private final Paint mPaint = new Paint();

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(com.letv.auto.res.R.color.map_offline_title_select));
    }

    public void setFades(boolean fades) {
        mFades = fades;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a pager, an adapter or at least one page, which also keeps the
        // division below from dividing by zero.
        if (mViewPager == null || mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() == 0) {
            return;
        }
        float pageWidth = (float) getWidth() / mViewPager.getAdapter().getCount();
        // E.g. a 600 px view with 2 pages gives pageWidth 300; on page 0 scrolled 40% toward page
        // 1 the bar spans 120 to 420.
        float left = (mCurrentPage + mPositionOffset) * pageWidth;
        canvas.drawRect(left, 0, left + pageWidth, getHeight(), mPaint);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This replaces any listener already set on the pager.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Moves both the pager and the bar to the given page right after attaching.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs setViewPager first; mCurrentPage is set here as well so the bar moves without
        // waiting for the pager's event.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the scroll and the offset runs from 0 to 1, so the
        // bar slides smoothly between pages.
        mCurrentPage = position;
        mPositionOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // The offset is reset so the bar sits fully under the selected page.
        mPositionOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
