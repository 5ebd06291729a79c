/*
 * A ListView that groups rows under the headers of a StickyListHeadersAdapter. setAdapter wraps
 * such an adapter in AdapterWrapper, which builds each row as a vertical LinearLayout holding the
 * header view and the item view, and hides the header except on the first row of a group.
 * dispatchDraw then builds a separate header view for the first visible position, lays it out
 * across the top and draws it after the rows so it stays on top while scrolling. The two flags
 * decide whether that header is drawn and whether rows may show beneath it.
 */
package com.letv.auto.res.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list whose rows are grouped under the headers of a StickyListHeadersAdapter: the first row of
 * each group shows the group's header above it. With sticky headers the header of the top group
 * stays drawn at the top of the list, over the rows or (when the list is not drawn under it) above
 * them.
 */
public class StickyListHeadersListView extends ListView {

	/**
	 * When false, dispatchDraw draws no pinned header; only the in-row headers appear.
	 */
	private boolean mAreHeadersSticky = true;
	/**
	 * When false, rows are clipped below the pinned header instead of scrolling beneath it.
	 */
	private boolean mDrawingListUnderStickyHeader = true;
	/**
	 * Reused as the convert view on every draw, so the delegate can rebind one header view instead
	 * of inflating a new one.
	 */
	private View mStickyHeader;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter is set unchanged, and because dispatchDraw requires AdapterWrapper, no
		// pinned header is drawn for it.
		super.setAdapter(adapter instanceof StickyListHeadersAdapter
				? new AdapterWrapper((StickyListHeadersAdapter) adapter) : adapter);
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		mAreHeadersSticky = areHeadersSticky;
		invalidate();
	}

	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A pinned header needs at least one child, so an empty list draws just the rows.
		boolean sticky = mAreHeadersSticky && getChildCount() > 0 && getAdapter() instanceof AdapterWrapper;
		if (sticky) {
			mStickyHeader = ((AdapterWrapper) getAdapter()).mDelegate.getHeaderView(
					getFirstVisiblePosition(), mStickyHeader, this);
			// The width is fixed to the list's width while the height is left unspecified, so the
			// header takes its natural height; it is then placed at the top-left.
			mStickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mStickyHeader.layout(0, 0, getWidth(), mStickyHeader.getMeasuredHeight());
		}
		// The save and restore pair limits the clip to the rows, so the header drawn afterwards is
		// not cut off.
		canvas.save();
		if (sticky && !mDrawingListUnderStickyHeader) {
			canvas.clipRect(0, mStickyHeader.getHeight(), getWidth(), getHeight());
		}
		super.dispatchDraw(canvas);
		canvas.restore();
		if (sticky) {
			// Drawn last, after the rows, so it covers whatever row is scrolled under it.
			mStickyHeader.draw(canvas);
		}
	}

	/**
	 * Puts each group's header above its first row, and passes the section index of the adapter on
	 * for the fast scroller.
	 */
	private static class AdapterWrapper extends BaseAdapter implements SectionIndexer {
		final StickyListHeadersAdapter mDelegate;

		AdapterWrapper(StickyListHeadersAdapter delegate) {
			mDelegate = delegate;
			// Changes in the delegate are forwarded as this wrapper's own notifications; without
			// this the list would not refresh when the delegate's data changes.
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows made here always hold the header at index 0 and the item at index 1, so a
			// recycled row's children can be reused as convert views. They are detached first
			// because a view that still has a parent cannot be added again.
			LinearLayout row = (LinearLayout) convertView;
			View header = null;
			View item = null;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			} else {
				header = row.getChildAt(0);
				item = row.getChildAt(1);
				row.removeAllViews();
			}
			header = mDelegate.getHeaderView(position, header, row);
			// Shown only on a group's first row. Example: header ids 1, 1, 2 give a visible header
			// at positions 0 and 2 and a hidden one at 1.
			header.setVisibility(position == 0
					|| mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1) ? VISIBLE : GONE);
			row.addView(header);
			row.addView(mDelegate.getView(position, item, row));
			return row;
		}

		@Override
		public Object[] getSections() {
			// If the delegate is not a SectionIndexer, there are no sections and every lookup
			// returns 0.
			return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getSections() : new Object[0];
		}

		@Override
		public int getPositionForSection(int section) {
			return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getPositionForSection(section) : 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getSectionForPosition(position) : 0;
		}
	}
}
