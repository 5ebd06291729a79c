/*
 * Shows the settings home: a title, a row opening SettingActivity, a row opening
 * CustomerSerActivity and a back button. Back, by button or key, starts MainActivity and finishes
 * this screen instead of returning to what lies below it.
 */
package com.ralterel.leting.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.ui.MainActivity;
import com.letv.ralterel.cheji.R;

/**
 * Settings home, opened from the home screen's settings tile: a row for the settings screen and
 * one for customer service. Back returns to MainActivity, which finished when this opened.
 */
public class HomePageActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		initViews();
		keyType = 2;
	}

	private void initViews() {
		TextView tv_title = (TextView) findViewById(R.id.tvTitle);
		// The title reads "设置" (Settings), drawn in the app's shared typeface like both row
		// labels.
		tv_title.setText("设置");
		tv_title.setTypeface(LeApplication.typeFace);
		((TextView) findViewById(R.id.tv_setting)).setTypeface(LeApplication.typeFace);
		((TextView) findViewById(R.id.tv_cusser)).setTypeface(LeApplication.typeFace);

		findViewById(R.id.lyt_setting).setOnClickListener(this);
		findViewById(R.id.lyt_cusser).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.lyt_cusser:
			startActivity(new Intent(this, CustomerSerActivity.class));
			break;
		case R.id.ivBack:
			// Sends the back button through onBackPressed, so both ways out open MainActivity.
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// MainActivity is started before finish, so leaving never ends with no screen shown.
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
	}
}
