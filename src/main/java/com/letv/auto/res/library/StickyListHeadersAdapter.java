package com.letv.auto.res.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter for a list whose rows are grouped under shared headers. Consecutive positions with the
 * same header id belong to one section and show one header.
 */
public interface StickyListHeadersAdapter extends ListAdapter {
	/**
	 * Get a View that displays the header data at the specified position (which
	 * is the first view of this position). You can either create a View
	 * manually or inflate it from an XML layout file. When the View is inflated
	 * use the <code>LayoutInflater</code> from the given <code>parent</code>'s
	 * context.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to.
	 * @return Header View.
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Get a header id that should be the same for all items within the same
	 * section of this listview.
	 *
	 * @param i
	 * @return a header id for given header view.
	 */
	public long getHeaderId(int i);
}
