/*
 * Navigation settings screen that shows the saved home and work addresses and lets the user change
 * them. Each address row opens PoiSearchActivity for a result, passing "home" or "work", and when
 * either request returns the addresses are read again from SpUtils. The stored value is treated as
 * comma-separated text, and only its first field is displayed. A third row opens the offline map
 * screen. Like the music settings screen, it speaks and shows notifications from "com.tencent.mm".
 */
package com.ralterel.leting.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralterel.leting.common.Constant;
import com.ralterel.leting.lemap.MapOfflineActivity;
import com.ralterel.leting.lemap.PoiSearchActivity;
import com.ralterel.leting.lemap.utils.SpUtils;
import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.NotificationMonitor;
import com.letv.ralterel.cheji.R;

public class SettingNaviActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request codes tell onActivityResult which pick returned; both currently lead to the same
	 * reload.
	 */
	private static final int REQUEST_CODE_HOME = 1, REQUEST_CODE_WORK = 2;
	private Context mContext;
	private RelativeLayout rly_home, rly_work,rly_offline;
	private TextView tv_home_addr, tv_work_addr, tv_title, tv_home, tv_work, tv_offline_map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_setting_navi);
		initViews();
		// initdata writes into the text views, so it must run after initViews has looked them up.
		initdata();
		keyType = 2;
	}

	private void initViews() {

		rly_home = (RelativeLayout) findViewById(R.id.lyt_setting_home);
		rly_work = (RelativeLayout) findViewById(R.id.lyt_setting_work);
		rly_offline = (RelativeLayout) findViewById(R.id.lyt_offline_map);
		rly_home.setOnClickListener(this);
		rly_work.setOnClickListener(this);
		rly_offline.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tvTitle);
		tv_title.setText("导航设置");
		tv_home_addr = (TextView) findViewById(R.id.tv_home_addr);
		tv_work_addr = (TextView) findViewById(R.id.tv_work_addr);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_work = (TextView) findViewById(R.id.tv_work);
		tv_offline_map = (TextView) findViewById(R.id.tv_offline_map);

		tv_title.setTypeface(LeApplication.typeFace);
		tv_home_addr.setTypeface(LeApplication.typeFace);
		tv_work_addr.setTypeface(LeApplication.typeFace);
		tv_home.setTypeface(LeApplication.typeFace);
		tv_work.setTypeface(LeApplication.typeFace);
		tv_offline_map.setTypeface(LeApplication.typeFace);

		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Reads each address from preferences and shows the text before the first comma. For example,
	 * a stored "A,B,C" shows "A", and a value without a comma shows whole. A null or empty value
	 * shows the "tap to set" prompt instead.
	 */
	private void initdata() {
		String homeAddr = SpUtils.getInstance(mContext).getString(Constant.SpConstant.HOME_ADDR, null);
		if (homeAddr != null && !"".equals(homeAddr)) {
			String[] homeAddrs = homeAddr.split(",");
			tv_home_addr.setText(homeAddrs[0]);

		} else {
			tv_home_addr.setText("请点击设置");
		}
		String workAddr = SpUtils.getInstance(mContext).getString(Constant.SpConstant.WORK_ADDR, null);
		if (workAddr != null && !"".equals(workAddr)) {
			String[] workAddrs = workAddr.split(",");
			tv_work_addr.setText(workAddrs[0]);
		} else {
			tv_work_addr.setText("请点击设置");
		}
	}
	
	/**
	 * Only delegates to the superclass; the addresses are not kept in the bundle but re-read from
	 * preferences by initdata.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_HOME:
		case REQUEST_CODE_WORK:
			initdata();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt_setting_home:
			Intent homeIntent = new Intent(mContext, PoiSearchActivity.class);
			// The "home"/"work" extra tells PoiSearchActivity which of the two addresses is being
			// set.
			homeIntent.putExtra(Constant.MsgConstant.MSG_ADDR, "home");
			startActivityForResult(homeIntent, REQUEST_CODE_HOME);
			
			break;
		case R.id.lyt_setting_work:
			
			Intent workIntent = new Intent(mContext, PoiSearchActivity.class);
			workIntent.putExtra(Constant.MsgConstant.MSG_ADDR, "work");
			startActivityForResult(workIntent, REQUEST_CODE_WORK);
			break;
		case R.id.lyt_offline_map:
			// Opened without a request code because nothing on this screen depends on the offline
			// map result.
			Intent intent=new Intent(this, MapOfflineActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void showCreateNotification() {
		// Same handling as the music screen: a null posted notification or another package is
		// ignored.
		if(NotificationMonitor.mPostedNotification != null){
			if("com.tencent.mm".equals(NotificationMonitor.mPostedNotification
					.getPackageName().trim())){
				// Title, colon, processed body and two newlines; a missing body becomes the text
				// "null" through the string concatenation.
				String result = NotificationMonitor.mPostedNotification.getNotification().extras.getString("android.title") +":"+ dealMessage(NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence("android.text")+"") +"\n\n";
				ttsHandlerController.startSpeak(new String[]{dealMessage(NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence("android.text")+"")});
				Configuration cfg = new Configuration.Builder()
		        .setAnimDuration(700)
		        .setDispalyDuration(8000)
		        .setBackgroundColor("#cc2a2a2a")
		        .setTextColor("#ffffff")
		        .setTextPadding(15)
		        .setViewHeight(200)
		        .setTextLines(5)
		        .setTextGravity(Gravity.CENTER)
		        .build();
				
				// Empty click listener: tapping the banner does nothing.
				NiftyNotificationView.build(this,result,Effects.slideIn,R.id.mLyout, cfg)
			    .setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View view) {
			        	
			        }
			    }).show();
			}
		}
	}

}
