/*
 * Abstract tab activity that builds one text tab per page of a subclass-supplied PagerAdapter
 * above a ViewPager, with a colored indicator bar that slides under the current tab. onCreate sets
 * a fixed layout, and setContentView then finds the views, asks for the adapter and builds the
 * strip. The indicator's own layout pass measures the first tab to get the tab width and centering
 * offset that onPageScrolled and onPageSelected use to place it. mLastSelectedIndex carries the
 * chosen tab across saved state, the initial highlight, resume and every page change. A tab click
 * only moves the pager, which then recolors the tabs through onPageSelected.
 */
package com.letv.auto.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.auto.res.R;
import com.letv.util.LetvClickAgent;

public abstract class LetvTabActionBarActivity extends LetvActionBarActivity
		implements ViewPager.OnPageChangeListener {

	/**
	 * Bundle key under which the selected tab index survives recreation.
	 */
	private static final String SELECTED_TAB = "selected_tab";

	private ViewPager mViewPager;
	private LinearLayout mTabs;
	private Toolbar mToolbar;

	private View mIndicator;
	/**
	 * Pixel width of the first tab, read in the indicator's onLayout; zero until that first layout
	 * pass.
	 */
	private int mTabWidth;
	/**
	 * Left gap that centers the indicator within a tab; zero when the indicator is stretched to
	 * the full tab width.
	 */
	private int mOffset;
	private PagerAdapter mPagerAdapter;
	/**
	 * Index of the highlighted tab; read when tabs are built, so it must be set before
	 * setContentView.
	 */
	private int mLastSelectedIndex;
	/**
	 * The first tab's left edge inside its parent, also taken during the indicator's layout.
	 */
	private int mFirstTabLeft;
	private View mRootView;
	private RelativeLayout mTabContainer;

	/**
	 * @return the default index of the tab to display. The index starts from 0
	 */
	public int getDefaultItemPosition() {
		return 0;
	}

	/**
	 * @return true to keep the toolbar focusable.
	 */
	public boolean isFocusable() {
		// Returning false makes setContentView block focus on the toolbar and all of its children.
		return true;
	}

	public View getRootView() {
		return mRootView;
	}

	public RelativeLayout getTabView() {
		return mTabContainer;
	}

	public Toolbar getToolbar() {
		return mToolbar;
	}

	private int getIndicatorWidth() {
		return getResources().getDimensionPixelSize(
				R.dimen.letv_tab_indicator_width);
	}

	private int getIndicatorHeight() {
		return getResources().getDimensionPixelSize(
				R.dimen.letv_tab_indicator_height);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Follows the finger between pages: for example position 1, offset 0.5, tab width 200 and
		// mOffset 50 give a left margin of 350.
		int left = (int) ((position + positionOffset) * mTabWidth) + mOffset;
		refreshIndicator(left);
	}

	@Override
	public void onPageSelected(int position) {
		TextView tv = (TextView) mTabs.getChildAt(position);
		setTabColor(tv, true);

		// The previous tab is cleared only when it differs, so reselecting the same page keeps its
		// highlight.
		if (position != mLastSelectedIndex) {
			TextView lastTab = (TextView) mTabs.getChildAt(mLastSelectedIndex);
			setTabColor(lastTab, false);
		}
		// adjust the indicator
		int left = mFirstTabLeft + (position * mTabWidth) + mOffset;
		refreshIndicator(left);
		mLastSelectedIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private void refreshIndicator(int left) {
		// The indicator is aligned to the container's bottom, so only its left margin moves it
		// sideways.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIndicator.getLayoutParams();
		params.leftMargin = left;
		mIndicator.setLayoutParams(params);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mRootView = findViewById(R.id.tab_main);
		mToolbar = (Toolbar) findViewById(R.id.letv_action_bar);
		mTabs = (LinearLayout) findViewById(R.id.tab);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTabContainer = (RelativeLayout) findViewById(R.id.tabContainer);

		// getPagerAdapter runs here, inside the base onCreate, so a subclass must be able to build
		// its adapter before any code that follows its own super.onCreate call.
		if (mRootView != null) {
			mPagerAdapter = getPagerAdapter();
			if (mPagerAdapter == null) {
				throw new IllegalStateException(
						"Please provider non-null PageAdapter");
			}
			if (!isFocusable()) {
				mToolbar.setFocusable(false);
				mToolbar.setFocusableInTouchMode(false);
				mToolbar.setDescendantFocusability(
						ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			populateTabStrip();
		} else {
			throw new IllegalStateException(
					"Please include layout: letv_tab_action_bar");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter and listener are attached on every resume, and the pager is returned to the
		// remembered tab.
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(mLastSelectedIndex);

		LetvClickAgent.onPageStart(this.getClass().getSimpleName());
		LetvClickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		LetvClickAgent.onPageEnd(this.getClass().getSimpleName());
		LetvClickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The saved index overrides the default, and both are read before setContentView because
		// building the tabs depends on the index.
		mLastSelectedIndex = getDefaultItemPosition();
		if (savedInstanceState != null) {
			mLastSelectedIndex = savedInstanceState.getInt(SELECTED_TAB,
					mLastSelectedIndex);
		}

		setContentView(R.layout.letv_tab_action_bar);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_TAB, mLastSelectedIndex);
	}

	private void populateTabStrip() {
		// One listener is shared by every tab; it finds the clicked tab's index by comparing
		// views.
		final LetvTabActionBarActivity.TabClickListener tabClickListener = new TabClickListener();

		View firstTab = null;
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			TextView tabView = createDefaultTabView(this);
			tabView.setOnClickListener(tabClickListener);
			tabView.setText(getTabName(i));
			if (i == mLastSelectedIndex) {
				tabView.setSelected(true);
				setTabColor(tabView, true);
			} else {
				setTabColor(tabView, false);
			}

			// The first tab is the one the indicator measures to learn the tab width and starting
			// edge.
			if (i == 0) {
				firstTab = tabView;
			}

			mTabs.addView(tabView);
		}

		// Tab sizes are known only after layout, so the indicator recomputes its width, offset and
		// margin on each of its own layout passes.
		mIndicator = new View(this) {
			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
				mTabWidth = ((View) getTag()).getWidth();
				mFirstTabLeft = ((View) getTag()).getLeft();
				// A wider indicator is shrunk to the tab width; a narrower one is centered, e.g. a
				// 200-pixel tab and an 80-pixel indicator give an offset of 60.
				if (getWidth() > mTabWidth) {
					// only set indicator as same by tab width when getWidth >
					// tab width
					mOffset = 0;
					params.width = mTabWidth;
				} else {
					mOffset = (mTabWidth - getWidth()) / 2;
				}
				params.leftMargin = mFirstTabLeft + mOffset
						+ (mTabWidth * mLastSelectedIndex);
				setLayoutParams(params);
			}
		};
		mIndicator.setBackgroundColor(getResources().getColor(
				R.color.tab_selected_color));
		// The starting size comes from dimension resources; the width may later be replaced by the
		// tab width.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getIndicatorWidth(), getIndicatorHeight());
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mIndicator.setLayoutParams(params);
		// The tag carries the first tab to the onLayout override above.
		mIndicator.setTag(firstTab);
		mTabContainer.addView(mIndicator);
	}

	/**
	 * subclass can override this method to customize the tab view.
	 */
	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		// Weight 1 on every tab lets them share the strip's space.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);
		// The dimension is already in pixels, so the size is set in PX units to avoid scaling it
		// twice.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.letv_tab_text_size));
		textView.setClickable(true);
		return textView;
	}

	private void setTabColor(TextView v, boolean selected) {
		if (selected) {
			v.setTextColor(getResources().getColor(R.color.tab_selected_color));
			v.setSelected(true);
		} else {
			// Unselected tabs are white in landscape and black otherwise.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				v.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				v.setTextColor(getResources().getColor(android.R.color.black));
			}
			v.setSelected(false);
		}
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * @return adapter will be used in ViewPager of this view.
	 */
	public abstract PagerAdapter getPagerAdapter();

	/**
	 * @return the tab name
	 * @param position
	 */
	public abstract CharSequence getTabName(int position);

	private class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < mTabs.getChildCount(); ++i) {
				if (v == mTabs.getChildAt(i)) {
					// Clicking the current tab does nothing; any other tab moves the pager, whose
					// onPageSelected callback then updates the colors and the indicator.
					if (mLastSelectedIndex != i) {
						mViewPager.setCurrentItem(i);
					}
					break;
				}
			}
		}

	}
}
