/*
 * Shows a vertical wheel-like list. A FrameLayout stacks a vertical LinearLayout of row views
 * under an ImageView that carries a snapshot of those rows while they move. Rows come from an
 * OnSelectChangedListener, so setOnSelectChangedListener must come before setViewsCount, which
 * builds the rows. setIndex turns an index change into a whole-row pixel offset, slides the
 * snapshot by that offset, then rebinds every row around the new index and reports the middle row
 * through onSelectChanged. onLayout makes both children taller than the view, so one extra row
 * sits above the visible area and one below.
 */
package com.ralterel.leting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LeLayout extends FrameLayout {

	private OnSelectChangedListener listener;
	private Context ctx;
	private float heightPercent;
	/**
	 * Number of row slots, including one hidden slot above and one below the visible rows;
	 * onLayout and setIndex divide by totalCount-2, so it must stay above 2.
	 */
	private int totalCount;
	/**
	 * Added to idx to get the listener index of the first slot; setViewsCount sets it to minus
	 * half of totalCount so the selected index lands in a middle slot.
	 */
	private int totalOffset;
	/**
	 * Current selected index; setIndex compares against it and resetContainer reads it.
	 */
	private int idx;
	private LinearLayout container;
	/**
	 * Shows a bitmap of container while the translate animation runs; container is GONE during
	 * that time.
	 */
	private ImageView containerIV;
	private View[] views;
	/**
	 * Slot reported to onSelectChanged. It is a fixed array element, so after rebinding it holds
	 * whatever the listener returned for that slot.
	 */
	private View selectedView;
	private Animation translateDown;
	private Animation translateUp;
	private boolean isAnimating;

	public interface OnSelectChangedListener{
		public void onSelectChanged(int index, View view);
		/**
		 * Receives an index and the slot's current view (null on the first build) and returns the
		 * view for that slot; resetContainer passes idx+totalOffset+i, which can be negative or
		 * past the end of the data.
		 */
		public View getView(int index, View view);
	}

	public LeLayout(Context context) {
		super(context);
		initView(context);
	}

	public LeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		ctx = context;

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		containerIV = new ImageView(context);

		addView(container);
		addView(containerIV);

		totalCount = 5;
		// These defaults match setViewsCount(3): five slots, with the first slot two before the
		// selected index.
		totalOffset = -2;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			int w = right - left;
			int h = bottom - top;

			LayoutParams lp = (LayoutParams)container.getLayoutParams();
			// Example: h=300 and totalCount=5 give rows of 100, topMargin -100 and height 500, so
			// slot 0 sits above the top edge, slots 1 to 3 fill the view and slot 4 hangs below.
			// Integer division can round these values.
			lp.topMargin = 0 - (h / (totalCount-2));
			lp.leftMargin = 0;
			lp.width = w;
			lp.height = (h * totalCount / (totalCount-2));
			container.setLayoutParams(lp);

			// The image uses the same geometry, so a snapshot of container lines up with the rows
			// it covers.
			lp = (LayoutParams)containerIV.getLayoutParams();
			lp.topMargin = 0 - (h / (totalCount-2));
			lp.leftMargin = 0;
			lp.width = w;
			lp.height = (h * totalCount / (totalCount-2));
			containerIV.setLayoutParams(lp);
		}
	}

	/**
	 * Builds a placeholder TextView labelled with the index; a cv that is not a TextView fails the
	 * cast, which is caught and yields null.
	 */
	protected View getView(int index, View cv) {
		try {
			if (cv == null) {
				cv = new TextView(ctx);
			}
			TextView textView = (TextView) cv;
			textView.setText("Item " + index + "(view not set)");
		}catch (Exception e) {
			Log.e("zhao111",e.toString());
			cv = null;
		}
		return cv;
	}

	public void setOnSelectChangedListener(OnSelectChangedListener l) {
		listener = l;
	}

	/**
	 * A viewsCount of zero or less keeps the previous totalCount. Without a listener, the array is
	 * allocated but its slots stay null.
	 */
	public void setViewsCount(int viewsCount) {
		if (viewsCount>0) {
			totalCount = viewsCount + 2;
			totalOffset = 0 - (totalCount / 2);
		}

		views = new View[totalCount];

		if (listener != null) {
			container.removeAllViews();
			for (int i=0; i<totalCount; i++) {
				// Every slot is built with index 0; the real content arrives through
				// resetContainer after the first setIndex.
				views[i] = listener.getView(0, views[i]);
				container.addView(views[i]);

				// The cast relies on addView giving a view that has no params the container's
				// default LinearLayout params. Equal weights make each slot one row of container's
				// height.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)views[i].getLayoutParams();
				lp.height = LayoutParams.MATCH_PARENT;
				lp.width = LayoutParams.MATCH_PARENT;
				lp.weight = 1.0f;
				views[i].setLayoutParams(lp);
			}
			// With 5 slots and offset -2 this is views[2], the middle slot; with 6 slots and
			// offset -3 it is also views[2], just above centre.
			selectedView = views[totalOffset + totalCount - 1];
		}
	}

	/**
	 * Overloads View.setVisibility(int): it shows either the live rows or the snapshot, and hides
	 * the other.
	 */
	public void setVisibility(boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		containerIV.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
	}

	public void setIndex(int newIdx, int duration) {
		if (idx != newIdx) {
			// Example: going from 0 to 1 gives offset -1; with height 300 and 5 slots, the
			// snapshot moves 100 px up, which is one row.
			int offset = (idx - newIdx);
			// idx is updated before the animation, so resetContainer and onSelectChanged read the
			// new index.
			idx = newIdx;

			startAnimation((getHeight() * offset / (totalCount-2)), duration, newIdx);
		}
	}

	//Android 中把View转化为Bitmap的方法
	private Bitmap convertViewToBitmap(View view) {
		// UNSPECIFIED specs let the view take its natural size; the returned bitmap is the view's
		// own drawing cache.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}

	/**
	 * Draws the view into a new ARGB_8888 bitmap of the given size; content outside that size is
	 * clipped.
	 */
	public Bitmap convertViewToBitmap(View view, int bitmapWidth, int bitmapHeight) {
		Bitmap bitmap;
		bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Restores the live rows: container becomes visible, the image is hidden and its bitmap
	 * dropped, undoing onAnimationStart.
	 */
	private void resetContainerIV() {
		containerIV.setLeft(0);
		containerIV.setTop(0);
		container.setVisibility(View.VISIBLE);
		containerIV.setVisibility(View.GONE);
		containerIV.setImageBitmap(null);
	}

	private void resetContainer() {
		if (listener != null) {
			for (int i=0; i<totalCount; i++) {
				// Example: idx 3 with totalOffset -2 asks for indices 1 to 5, so slot 2 gets index
				// 3.
				views[i] = listener.getView(idx + totalOffset + i, views[i]);
			}
		}
	}

	/**
	 * Applies the selection without motion: on the view's message queue, it resets the snapshot,
	 * rebinds the rows and reports the selection.
	 */
	private void startAnimation(final int offset, final int duration, final int idx, boolean bb) {
		this.post(new Runnable() {
			@Override
			public void run() {
				Log.i("zhao111","MS01_1: " + System.currentTimeMillis());
				containerIV.setVisibility(View.VISIBLE);
				container.setVisibility(View.VISIBLE);
				Log.i("zhao111","MS01_2: " + System.currentTimeMillis());

				resetContainerIV();
				Log.i("zhao111","MS01_3: " + System.currentTimeMillis());
				containerIV.setVisibility(View.VISIBLE);
				container.setVisibility(View.VISIBLE);
				Log.i("zhao111","MS01_4: " + System.currentTimeMillis());
				resetContainer();
				Log.i("zhao111","MS01_5: " + System.currentTimeMillis());
				if (listener != null) {
					listener.onSelectChanged(LeLayout.this.idx, selectedView);
				}
				Log.i("zhao111","MS01_6: " + System.currentTimeMillis());
			}
		});
	}

	private void startAnimation(final int offset, final int duration, final int idx) {
		try {
			Log.i("zhao111","MS01: " + System.currentTimeMillis());

			// Moves vertically only, from 0 to offset pixels; fillAfter keeps the image at its end
			// position until resetContainerIV hides it.
			final Animation translateIn = new TranslateAnimation(0, 0, 0, offset);
			translateIn.setDuration(duration);
			translateIn.setFillAfter(true);

			translateIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The snapshot is taken at the start, so the image shows the rows as they were
					// bound for the old index.
					Bitmap bitmap = convertViewToBitmap(container, container.getMeasuredWidth(), container.getMeasuredHeight());
					containerIV.setImageBitmap(bitmap);

					containerIV.setVisibility(View.VISIBLE);
					container.setVisibility(View.GONE);

					post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The rebind and reset are posted, so they run after this callback returns;
					// onSelectChanged below therefore fires before the rows show the new index.
					container.setAnimation(null);
					post(new Runnable() {
						@Override
						public void run() {
							resetContainer();
							resetContainerIV();
						}
					});

					isAnimating = false;

					if (LeLayout.this.listener != null) {
						listener.onSelectChanged(LeLayout.this.idx, selectedView);
					}
					Log.i("zhao111","MS04: " + System.currentTimeMillis());
				}
			});
			// The animation runs on the image, not on container, which stays GONE until the posted
			// reset.
			containerIV.startAnimation(translateIn);
			Log.i("zhao111","MS02: " + System.currentTimeMillis());
		}catch (Exception e) {
			Log.e("zhao111",e.toString());
		}
	}
}
