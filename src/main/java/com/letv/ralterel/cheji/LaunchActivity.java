/*
 * Splash screen that waits 1 s, then reads a cached FIRST_LAUNCH flag, which defaults to true. If
 * it is set, a local HTML animation plays in a WebView with 18 s allowed; otherwise 2 s is
 * allowed. MainActivity then opens and the splash finishes. Both delays run through the handler's
 * two message codes, and tapping the shadow overlay skips straight ahead. While alive, the
 * activity also tracks link broadcasts into EnvStatus.isLinked.
 */
package com.letv.ralterel.cheji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.EnvStatus;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.ui.MainActivity;

import io.fabric.sdk.android.Fabric;

public class LaunchActivity extends BaseActivity {

	private ImageView logoImg;
	private View vShaddow;
	private WebView webView;
	public static final int MSG_INITWEBVIEW =0x01;
	public static final int MSG_ANIMATION_OVER =0x02;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only the CONNECTED and DISCONNECTED actions, so the else branch
			// covers DISCONNECTED.
			if ("com.ralterel.elink.android.action.CONNECTED".equals(intent.getAction()) ) {
				EnvStatus.isLinked =true;
			}else {
				EnvStatus.isLinked =false;
			}
			LeApplication.WriteLog("LaunchActivity" + EnvStatus.isLinked);
		}
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_INITWEBVIEW:
					initWebView();
					break;
				case MSG_ANIMATION_OVER:
					gotoMainActivity();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Paired with unRegister: registered in onCreate, unregistered in onDestroy.
	 */
	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralterel.elink.android.action.CONNECTED");
		filter.addAction("com.ralterel.elink.android.action.DISCONNECTED");
		registerReceiver(mBroadcastReceiver, filter);
		LeApplication.WriteLog("LaunchActivity:register");
	}

	private void unRegister() {
		unregisterReceiver(mBroadcastReceiver);
		LeApplication.WriteLog("LaunchActivity:unRegister");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting is set up before the layout and views are created.
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_launcher);
		initView();
		keyType=3;
		register();
	}

	@Override
	protected void onDestroy() {
		unRegister();
		// Clears pending delayed messages so neither initWebView nor gotoMainActivity runs after
		// the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		logoImg = (ImageView) findViewById(R.id.logoImg);
		vShaddow = findViewById(R.id.vShaddow);
		webView = (WebView) findViewById(R.id.webView);
		// Timing example: on a non-first launch MainActivity opens about 1 s + 2 s = 3 s after
		// creation. On a first launch it opens after up to 1 s + 18 s = 19 s unless the overlay is
		// tapped.
		handler.sendEmptyMessageDelayed(MSG_INITWEBVIEW,1000);
		vShaddow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMainActivity();
			}
		});
	}


	public void forceCrash(View view) {
		throw new RuntimeException("This is a crash");
	}

	private void initWebView() {
		boolean showAnimation = cacheUtils.getBoolean("FIRST_LAUNCH", true);
		if (showAnimation) {
			handler.sendEmptyMessageDelayed(MSG_ANIMATION_OVER,18000);
			// Clears the logo drawable as well as hiding the view.
			logoImg.setImageResource(0);
			logoImg.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			vShaddow.setVisibility(View.VISIBLE);
			WebSettings webSettings = webView.getSettings();
			// JavaScript is enabled for the local animation page; wide viewport and overview mode
			// fit the page to the WebView width.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.loadUrl("file:///android_asset/h5animation/640x1136_002c.html");
		}else{
			handler.sendEmptyMessageDelayed(MSG_ANIMATION_OVER,2000);
		}
	}

	/**
	 * 开始MainActivity
	 *
	 */
	private void gotoMainActivity(){
		// Drops a pending MSG_ANIMATION_OVER so a tap followed by the timeout cannot start
		// MainActivity twice.
		handler.removeMessages(MSG_ANIMATION_OVER);
		startActivity(new Intent(this, MainActivity.class));
		// finish removes the splash from the back stack, so Back from MainActivity does not return
		// here.
		finish();
	}

}
