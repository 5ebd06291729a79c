/*
 * Base activity that installs the toolbar from its content layout as the support action bar. It
 * shows the activity title in the toolbar's own title view, makes the home/up button act like
 * Back, and reports page start/end and resume/pause to LetvClickAgent.
 */
package com.letv.auto.app;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.letv.auto.res.R;
import com.letv.util.LetvClickAgent;

public class LetvActionBarActivity extends ActionBarActivity {

	private TextView mTitleTextView;
	@Override
	public void setContentView(int layoutResID) {
		// The layout must contain a view with the letv_action_bar id; otherwise the content is set
		// first and the call then throws.
		super.setContentView(layoutResID);
		Toolbar toolbar = (Toolbar) findViewById(R.id.letv_action_bar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// The built-in title is hidden so the text appears only once, in the custom title
			// view.
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			mTitleTextView = ((TextView)toolbar.findViewById(R.id.letv_action_bar_title));
		} else {
			throw new IllegalStateException(
					"Please include layout: letv_action_bar");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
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
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// The title can change before setContentView has run, when the title view is still null.
		if(mTitleTextView != null){
			mTitleTextView.setText(getTitle());
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// An empty menu is filled from menu_empty and reported as ready, so the base preparation
		// is skipped for it.
		if (menu != null && menu.size() == 0) {
			getMenuInflater().inflate(R.menu.menu_empty, menu);
			return true;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The toolbar's up arrow runs the same path as the Back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	public TextView getTitleView() {
		return mTitleTextView;
	}

}
