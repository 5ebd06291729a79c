/*
 * Music settings screen with two options: a persisted "downloadSetting" checkbox and a confirmed
 * clear of the download cache. Each option starts the next download through DownloadUtils: ticking
 * the box on does, and so does clearing. The cache-size label is read once when the views are
 * built and read again after a clear. The screen also overrides showCreateNotification: when the
 * notification stored in NotificationMonitor comes from package "com.tencent.mm", its text is
 * spoken through the inherited TTS controller and shown in a slide-in banner.
 */
package com.ralterel.leting.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.DownloadUtils;
import com.ralterel.leting.util.NotificationMonitor;
import com.letv.auto.app.LetvAlertDialog;
import com.letv.ralterel.cheji.R;

public class SettingMusicActivity extends BaseActivity implements OnClickListener{
	private Context mContext;
	private ImageView iv_download;
	private TextView tv_download,tv_clean,tv_title,tv_size;
	private RelativeLayout downloadSetting, cleanSetting;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_setting_music);
		initViews();
		keyType=2;
	}

	private void initViews() {
		downloadSetting = (RelativeLayout) findViewById(R.id.lyt_download);
		cleanSetting = (RelativeLayout) findViewById(R.id.lyt_clean_cache);
		iv_download = (ImageView) findViewById(R.id.iv_download_select);
		tv_download=(TextView) findViewById(R.id.tv_download);
		tv_clean=(TextView) findViewById(R.id.tv_clean);
		tv_title=(TextView) findViewById(R.id.tvTitle);
		tv_size=(TextView) findViewById(R.id.tv_clean_size);
		tv_title.setText("音乐设置");
		tv_download.setTypeface(LeApplication.typeFace);
		tv_clean.setTypeface(LeApplication.typeFace);
		tv_title.setTypeface(LeApplication.typeFace);
		tv_size.setTypeface(LeApplication.typeFace);
		// The size is read only here and after a clear, so it can fall behind downloads that
		// finish while the screen is open.
		tv_size.setText(DownloadUtils.getCacheSize());
		downloadSetting.setOnClickListener(this);
		cleanSetting.setOnClickListener(this);
		// The checkbox image mirrors the stored flag, which counts as off when the key has never
		// been written.
		if(cacheUtils.getBoolean("downloadSetting", false)){
			iv_download.setImageResource(R.mipmap.iv_select_ckb_a);
		}else{
			iv_download.setImageResource(R.mipmap.iv_select_ckb);
		}
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt_download:
			// Flips the stored flag and swaps the image to match. Only the off-to-on change starts
			// the next download; turning it off stops nothing here.
			if(cacheUtils.getBoolean("downloadSetting", false)){
				cacheUtils.putBoolean("downloadSetting", false);
				iv_download.setImageResource(R.mipmap.iv_select_ckb);
			}else{
				cacheUtils.putBoolean("downloadSetting", true);
				iv_download.setImageResource(R.mipmap.iv_select_ckb_a);
				DownloadUtils.startDownloadNext(this);
			}
			break;
		case R.id.lyt_clean_cache:

			// Clearing needs confirmation. The cancel button has no listener, so nothing is
			// deleted or refreshed on cancel.
			LetvAlertDialog dialog = new LetvAlertDialog.Builder(mContext)
			.setMessage("乐听会清除所有神奇下载栏目下的内容")
			.setNegativeButton("取消", null)
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Order matters: delete first, then read the size again so the label shows the
					// emptied cache, then start the next download.
					DownloadUtils.cleanAllDownloadFile(mContext);
					tv_size.setText(DownloadUtils.getCacheSize());
			
					DownloadUtils.startDownloadNext(SettingMusicActivity.this);
				}
			}).create();
			dialog.show();
			break;
		default:
			break;
		}
	}
	/**
	 * Notification.extras was added in API 19 (KITKAT), hence the target annotation.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void showCreateNotification() {
		// mPostedNotification is a static field shared through NotificationMonitor; while it is
		// null there is nothing to show.
		if(NotificationMonitor.mPostedNotification != null){
			// Only this package's notifications are handled; any other package is silently
			// ignored.
			if("com.tencent.mm".equals(NotificationMonitor.mPostedNotification
					.getPackageName().trim())){
				// Builds the banner text as title, a colon, the dealMessage-processed body, then
				// two newlines. Appending "" turns the body CharSequence into a String, so a
				// missing body becomes the text "null".
				String result = NotificationMonitor.mPostedNotification.getNotification().extras.getString("android.title") +":"+ dealMessage(NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence("android.text")+"") +"\n\n";
				// Only the processed body is spoken, not the title.
				ttsHandlerController.startSpeak(new String[]{dealMessage(NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence("android.text")+"")});
				// Banner style: translucent dark background (alpha cc), white centred text, at
				// most 5 lines.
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
				
				// The banner attaches to the view with id mLyout in the current layout; its click
				// listener is empty, so tapping it does nothing.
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
