/*
 * Runs the app's settings screen: its rows open sub-screens, flip two cached flags, open the
 * system notification-listener page and manage a Bluetooth LE keypad. A keypad tap goes through
 * scanOrConnBluetooth to a KeyEventManager scan, and the receivers registered in onCreate then
 * handle found devices, scan completion and connection changes, updating the status text.
 * mIsCurrentConn marks an attempt in progress and makes further taps do nothing until a broadcast
 * clears it. A 10-second Runnable posted after connect shows a retry dialog if no connection
 * arrives. onResume and onPause decide whether Bluetooth-on broadcasts restart an attempt and
 * whether scan results are acted on.
 */
package com.ralterel.leting.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralterel.leting.lebtn.AddKeyPadActivity;
import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.InitJobs;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.NotificationMonitor;
import com.ralterel.leting.util.ReportDataUtils;
import com.letv.auto.LetvSettings;
import com.letv.auto.app.LetvAlertDialog;
import com.letv.auto.keypad.service.KeyEventManager;
import com.letv.ralterel.cheji.R;

/**
 * Listens for its own row clicks, and BaseActivity supplies cacheUtils, ttsHandlerController and
 * the showCreateNotification hook used below.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout lyt_music, lyt_navi, lyt_keypad, lyt_keyhelp, lyt_barrage , ttsSetting , screenSetting;
	private TextView  tv_music, tv_navi, tv_keypad, tv_keypad_state, tv_version,
			tv_version_code,tv_barrage,tv_title,tv_keyhelp,tv_voice,tv_screen;
	private Activity activity;
	private ImageView iv_barrage_select , iv_tts , iv_screen;
	/**
	 * Cleared in onPause, so a Bluetooth adapter turning on while the screen is hidden does not
	 * start a keypad attempt.
	 */
	private boolean isAutoConnBluetooth = true;
	/**
	 * True from startScanKeypad until a state-change or scan-complete broadcast ends the attempt;
	 * while true, scanOrConnBluetooth returns at once.
	 */
	private boolean mIsCurrentConn = false;

	private final static  int REQUEST_CODE = 1;
	private KeyEventManager mKeyEventManager;
	private Handler mHandler = new Handler();

	/**
	 * Codes passed to setLeKeyUi, each picking one status text for the keypad row.
	 */
	private static final int LE_KEY_ADD = 1;
	private static final int LE_KEY_DIS_CONN = 2;
	private static final int LE_KEY_CONNECTING = 3;
	private static final int LE_KEY_CONN = 4;
	private static final int LE_KEY_NOT_SUPPORT = 5;

	/**
	 * Milliseconds, so 10 * 1000 is a 10-second wait after connect before mRunnable checks the
	 * result.
	 */
	private static final int KEYPAD_CONN_TIMEOUT = 10*1000;

	/**
	 * Last device reported by a SCAN_FOUND broadcast; mRunnable disconnects this one on timeout.
	 */
	private BluetoothDevice mDevice;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Kept in a field so a later CONNECTED broadcast can dismiss the retry dialog if it is still
	 * showing.
	 */
	private LetvAlertDialog keypadConnDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_setting_page);
		activity = this;
		// initView must run first, because initLeKeyUi writes to tv_keypad_state, which initView
		// looks up.
		initView();
		initLeKeyUi(activity);
		initReceiver(activity);
		keyType = 2;
	}


	private void initView() {

		lyt_music = (RelativeLayout) findViewById(R.id.lyt_music);
		lyt_navi = (RelativeLayout) findViewById(R.id.lyt_navi);
		lyt_keypad = (RelativeLayout) findViewById(R.id.lyt_keypad);
		lyt_keyhelp = (RelativeLayout) findViewById(R.id.lyt_keyhelp);
		lyt_barrage = (RelativeLayout) findViewById(R.id.lyt_barrage);
		ttsSetting =  (RelativeLayout) findViewById(R.id.lyt_tts);
		screenSetting =  (RelativeLayout) findViewById(R.id.lyt_bright);

		lyt_music.setOnClickListener(this);
		lyt_navi.setOnClickListener(this);
		lyt_keypad.setOnClickListener(this);
		lyt_keyhelp.setOnClickListener(this);
		lyt_barrage.setOnClickListener(this);
		ttsSetting.setOnClickListener(this);
		screenSetting.setOnClickListener(this);

		tv_music = (TextView) findViewById(R.id.tv_music);
		tv_navi = (TextView) findViewById(R.id.tv_navi);
		tv_keypad = (TextView) findViewById(R.id.tv_keypad);
		tv_keypad_state = (TextView) findViewById(R.id.tv_keypad_state);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version_code = (TextView) findViewById(R.id.tv_version_code);
		tv_barrage = (TextView) findViewById(R.id.tv_barrage);
		tv_title = (TextView) findViewById(R.id.tvTitle);
		tv_voice =  (TextView) findViewById(R.id.tv_voice);
		tv_screen =  (TextView) findViewById(R.id.tv_screen);
		tv_title.setText("设置");
		tv_keyhelp = (TextView) findViewById(R.id.tv_keyhelp);

		tv_music.setTypeface(LeApplication.typeFace);
		tv_navi.setTypeface(LeApplication.typeFace);
		tv_keypad.setTypeface(LeApplication.typeFace);
		tv_keypad_state.setTypeface(LeApplication.typeFace);
		tv_version.setTypeface(LeApplication.typeFace);
		tv_version_code.setTypeface(LeApplication.typeFace);
		tv_title.setTypeface(LeApplication.typeFace);
		tv_keyhelp.setTypeface(LeApplication.typeFace);
		tv_barrage.setTypeface(LeApplication.typeFace);
		tv_voice.setTypeface(LeApplication.typeFace);
		tv_screen.setTypeface(LeApplication.typeFace);

		mKeyEventManager = KeyEventManager.getKeyEventManager(activity);
		new InitJobs().execute(this,null,null);

		tv_version_code.setText(getVersion());

		iv_barrage_select = (ImageView) findViewById(R.id.iv_barrage_select);
		iv_tts = (ImageView) findViewById(R.id.iv_tts_select);
		iv_screen = (ImageView) findViewById(R.id.iv_openlight_select);

		// Both flags default to true, so with nothing stored the box shows as checked.
		if (cacheUtils.getBoolean("ttsSetting", true)) {
			iv_tts.setImageResource(R.mipmap.iv_select_ckb_a);
		} else {
			iv_tts.setImageResource(R.mipmap.iv_select_ckb);
		}
		if (cacheUtils.getBoolean("screenSetting", true)) {
			iv_screen.setImageResource(R.mipmap.iv_select_ckb_a);
		} else {
			iv_screen.setImageResource(R.mipmap.iv_select_ckb);
		}

		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * 判断是否已经打开通知使用权
	 */
	private boolean isEnabled() {
		String pkgName = getPackageName();
		final String flat = Settings.Secure.getString(getContentResolver(),
				"enabled_notification_listeners");
		// The secure setting is a colon-separated list of flattened component names; for
		// "a.b/.Svc:c.d/.X" the loop tests "a.b" and then "c.d" against this package. Entries that
		// fail to parse are skipped.
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Unlike the other rows, the keypad row opens nothing itself and only starts the connect
		// flow.
		case R.id.lyt_keypad:
			scanOrConnBluetooth();
			break;
		case R.id.lyt_keyhelp:
			Intent keyhelp = new Intent(mContext, LekeyHelperActivity.class);//指南
			startActivity(keyhelp);
			break;

		case R.id.lyt_music:
			Intent musicIntent = new Intent(mContext, SettingMusicActivity.class);//音乐
			startActivity(musicIntent);
			break;
		case R.id.lyt_navi:
			Intent navintent = new Intent(mContext , SettingNaviActivity.class);//导航
			startActivity(navintent);
			break;
		case R.id.lyt_barrage:
			openNotificationAccess();
			break;
			case R.id.lyt_tts:
				// Each tap inverts the stored flag and swaps the icon to match, so a first tap
				// with nothing stored writes false.
				if (cacheUtils.getBoolean("ttsSetting", true)) {
					cacheUtils.putBoolean("ttsSetting", false);
					iv_tts.setImageResource(R.mipmap.iv_select_ckb);
				} else {
					cacheUtils.putBoolean("ttsSetting", true);
					iv_tts.setImageResource(R.mipmap.iv_select_ckb_a);
				}
			break;
			case R.id.lyt_bright:
				if (cacheUtils.getBoolean("screenSetting", true)) {
					cacheUtils.putBoolean("screenSetting", false);
					iv_screen.setImageResource(R.mipmap.iv_select_ckb);
				} else {
					cacheUtils.putBoolean("screenSetting", true);
					iv_screen.setImageResource(R.mipmap.iv_select_ckb_a);
				}
				break;
		default:
			break;
		}
	}

	private void openNotificationAccess() {
		startActivity(new Intent(
				"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
	}

	private void scanOrConnBluetooth() {
		// Order of checks: no attempt running, then Bluetooth on, then a keypad already saved. A
		// saved keypad that is already connected leads to nothing, with no scan started.
		if (!mIsCurrentConn) {
			if (getBluetoothStatus()) {
				if (LetvSettings.getKeypadState(activity)) {
					if(getKeypadState() != BluetoothProfile.STATE_CONNECTED ){
						ReportDataUtils.reportLeKeyConnFunction(activity,"LeKeyToConn");
						startScanKeypad();
					}
				}else{
					ReportDataUtils.reportLeKeyConnFunction(mContext,"LeKeyToAdd");
					startActivityForResult(new Intent(this , AddKeyPadActivity.class),REQUEST_CODE);
				}

			} else {
				// getBluetoothStatus has just set mBluetoothAdapter, which the dialog's OK button
				// needs.
				showDialogBluetooth();
			}
		}
	}

	/**
	 * Returns the package's versionName from PackageManager, or a fixed fallback string if the
	 * lookup throws.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "1.04";
		}
	}

	private void initReceiver(Context context) {
		IntentFilter filter;
		// Both receivers registered here are unregistered in onDestroy; registering again without
		// that would leave duplicates.
		context.registerReceiver(mBluetoothReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));

		filter = new IntentFilter();
		filter.addAction("com.letv.auto.keypad.action.CONNECTION_STATE_CHANGED");
		filter.addAction("com.letv.auto.keypad.action.SCAN_COMPLETE");
		filter.addAction("com.letv.auto.keypad.action.SCAN_FOUND");
		// Only senders holding this permission can deliver the keypad broadcasts to this receiver.
		context.registerReceiver(mKeypadStateReceiver, filter, "com.letv.ralterel.cheji.permission.KEYPAD_STATE", null);
	}

	/**
	 * Fetches the default adapter on first use and caches it in mBluetoothAdapter.
	 */
	private boolean getBluetoothStatus() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * Returns -1 when no KeyEventManager can be had, otherwise the manager's connection state,
	 * which callers compare with the BluetoothProfile constants.
	 */
	private int getKeypadState() {
		if (mKeyEventManager == null) {
			mKeyEventManager = KeyEventManager.getKeyEventManager(activity);
		}
		return (mKeyEventManager != null ? mKeyEventManager.getConnectionState(): -1);
	}

	/**
	 * Same as the overload above, but it takes the context to use if the manager must be fetched;
	 * initLeKeyUi uses it.
	 */
	private int getKeypadState(Context context) {
		if (mKeyEventManager == null) {
			mKeyEventManager = KeyEventManager.getKeyEventManager(context);
		}
		return (mKeyEventManager != null ? mKeyEventManager.getConnectionState(): -1);
	}

	private void showDialogBluetooth() {
		LetvAlertDialog dialog = new LetvAlertDialog.Builder(
				activity)
				.setMessage("应用程序想要打开蓝牙")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(activity, "正在打开蓝牙, 请稍等", Toast.LENGTH_SHORT).show();
						// Turning the adapter on raises STATE_ON, and mBluetoothReceiver then
						// retries scanOrConnBluetooth while the screen is in front.
						mBluetoothAdapter.enable();
					}
				}).create();
		dialog.show();
	}

	private void startScanKeypad() {
		// Set before the scan starts, so a second tap cannot start another scan while this one
		// runs.
		mIsCurrentConn = true;
		if (mKeyEventManager == null) {
			mKeyEventManager = KeyEventManager.getKeyEventManager(activity);
		}
		if (mKeyEventManager != null) {
			setLeKeyUi(LE_KEY_CONNECTING);

			// Results come back as SCAN_FOUND and SCAN_COMPLETE broadcasts, handled in
			// mKeypadStateReceiver.
			mKeyEventManager.scanDevice(true);
		}
	}

	/**
	 * 判断是否支持BLE
	 */
	private boolean isSupportBle(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 初始化乐键模块设置UI
	 */
	private void initLeKeyUi(Context context) {
		// Devices without BLE get the not-supported text, a saved keypad shows its current
		// connection state, and otherwise the row offers to add one. Any state other than the four
		// tested leaves the text unchanged.
		if (isSupportBle(context)) {
			if (LetvSettings.getKeypadState(context)) {
				int state = getKeypadState(context);
				if (state == BluetoothProfile.STATE_CONNECTED) {
					setLeKeyUi(LE_KEY_CONN);
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					setLeKeyUi(LE_KEY_DIS_CONN);
				} else if (state == BluetoothProfile.STATE_CONNECTING) {
					setLeKeyUi(LE_KEY_CONNECTING);
				} else if (state == -1) {
					setLeKeyUi(LE_KEY_DIS_CONN);
				}
			} else {
				setLeKeyUi(LE_KEY_ADD);
			}
		} else {
			setLeKeyUi(LE_KEY_NOT_SUPPORT);
		}
	}

	/**
	 * Rebuilt on each call and stored in keypadConnDialog; OK sends the user to AddKeyPadActivity,
	 * the same screen the add flow opens.
	 */
	private void showKeypadConnDialog() {
		 keypadConnDialog = new LetvAlertDialog.Builder(activity)
				.setMessage("乐键连接失败，是否从新连接?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(getApplicationContext(), AddKeyPadActivity.class), REQUEST_CODE);
					}
				}).setNegativeButton("Cancel", null).create();
		keypadConnDialog.show();
	}

	private void setLeKeyUi(int position) {
		switch (position) {
			case LE_KEY_ADD:
				tv_keypad_state.setText("添加乐键");
				break;
			case LE_KEY_DIS_CONN:
				tv_keypad_state.setText("连接乐键");
				break;
			case LE_KEY_CONNECTING:
				tv_keypad_state.setText("正在连接");
				break;
			case LE_KEY_CONN:
				tv_keypad_state.setText("乐键已连接");
				break;
			case LE_KEY_NOT_SUPPORT:
				tv_keypad_state.setText("乐键需要安卓4.3以上机型");
				break;
			default:
				break;
		}
	}

	/**
	 * Tells the scan receiver whether the screen is in front; set in onResume and cleared in
	 * onPause.
	 */
	private boolean mCurrentActivityFlag = true;

	private boolean isEnabledNLS = false;
	@Override
	protected void onResume() {
		mCurrentActivityFlag = true;
		isAutoConnBluetooth = true;
		// Checked again on every resume, because the user may come back from the system page
		// opened by openNotificationAccess with access changed.
		isEnabledNLS = isEnabled();
		if (isEnabledNLS){//已开启
			iv_barrage_select.setImageResource(R.mipmap.iv_select_ckb_a);
		} else {
			iv_barrage_select.setImageResource(R.mipmap.iv_select_ckb);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
        mCurrentActivityFlag = false;
		isAutoConnBluetooth = false;
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		 // Removes any pending timeout so mRunnable cannot touch views or show a dialog after this
		 // activity is destroyed.
		 mHandler.removeCallbacks(mRunnable);
		 activity.unregisterReceiver(mKeypadStateReceiver);
		 activity.unregisterReceiver(mBluetoothReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only STATE_ON matters, and only while resumed; 0 is the default when the extra is
			// missing, and it matches no case.
			if (isAutoConnBluetooth) {
				int blueState  = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				  case BluetoothAdapter.STATE_ON:
					  scanOrConnBluetooth();
					  break;
				}
			}
		}
	};

	/**
	 * Set when a matching device was found and connect called, so the SCAN_COMPLETE that follows
	 * is not taken as a failure.
	 */
	private boolean mScanDeviceFlag = false;
	private BroadcastReceiver mKeypadStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();

			if (action.equals("com.letv.auto.keypad.action.CONNECTION_STATE_CHANGED")) {
				// On CONNECTED the pending timeout is cancelled and any retry dialog closed; on
				// DISCONNECTED the row goes back to "connect". Both end the attempt.
				int state = bundle.getInt(BluetoothProfile.EXTRA_STATE);
				if (state == BluetoothProfile.STATE_CONNECTED) {
					mHandler.removeCallbacks(mRunnable);
					mIsCurrentConn = false;
					setLeKeyUi(LE_KEY_CONN);
					if(keypadConnDialog != null && keypadConnDialog.isShowing())
						keypadConnDialog.dismiss();
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					setLeKeyUi(LE_KEY_DIS_CONN);
					mIsCurrentConn = false;
				}
			} else if (action.equals("com.letv.auto.keypad.action.SCAN_FOUND")) {
				if (mCurrentActivityFlag) {
					if (mKeyEventManager != null) {
						mDevice = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
						// Only the device whose address equals the saved auto-connect address is
						// used. Scanning stops before connect, and the timeout starts after it.
						if (!TextUtils.isEmpty(mKeyEventManager.getAutoConnectDeviceAddress())) {
							if (mKeyEventManager.getAutoConnectDeviceAddress() .equals(mDevice.getAddress())) {
								mScanDeviceFlag = true;
								mKeyEventManager.scanDevice(false);
								mKeyEventManager.connect(mDevice);
								mHandler.postDelayed(mRunnable, KEYPAD_CONN_TIMEOUT);
							}
						}
					}
				}
			} else if (action.equals("com.letv.auto.keypad.action.SCAN_COMPLETE")) {
				if (mCurrentActivityFlag) {
					// A completed scan counts as success if a match was found or the keypad is
					// already connected; otherwise an attempt started here is reported as failed
					// with the retry dialog.
					if (mScanDeviceFlag || getKeypadState() == BluetoothProfile.STATE_CONNECTED) {
						mScanDeviceFlag = false;
						mIsCurrentConn = false;
					} else if (mIsCurrentConn) {
						setLeKeyUi(LE_KEY_DIS_CONN);
						mIsCurrentConn = false;
						showKeypadConnDialog();
					}
				} else if (mIsCurrentConn) {
					// a scan started here ended while the screen was hidden: the row takes taps again
					setLeKeyUi(LE_KEY_DIS_CONN);
					mIsCurrentConn = false;
				}
			}
		}
	};

	/**
	 * Runs KEYPAD_CONN_TIMEOUT after connect. If still not connected it drops the attempt on
	 * mDevice, shows a not-connected text and offers a retry.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (getKeypadState() != BluetoothProfile.STATE_CONNECTED) {
				mKeyEventManager.disconnect(mDevice);
				tv_keypad_state.setText("未连接");
				showKeypadConnDialog();
			}
		}
	};


	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void showCreateNotification() {
		// Reads the latest posted notification kept by NotificationMonitor and acts only when it
		// comes from one fixed package name.
		if (null != NotificationMonitor.mPostedNotification) {
			if ("com.tencent.mm".equals(NotificationMonitor.mPostedNotification.getPackageName().trim())) {
				String result = "";
				String msgTitle = NotificationMonitor.mPostedNotification.getNotification().extras.getString(Notification.EXTRA_TITLE);
				String msgTicker = dealMessage(""+ NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
				// The banner text is "title:text" followed by a blank line, while text-to-speech
				// reads only the processed message text.
				result += msgTitle + ":" + msgTicker + "\n\n";
				ttsHandlerController.startSpeak(new String[]{msgTicker});
				// create a configuration
				Configuration cfg = new Configuration.Builder().setAnimDuration(700)
						.setDispalyDuration(8000).setBackgroundColor("#cc2a2a2a")
						.setTextColor("#ffffff")
						.setTextPadding(15)
						.setViewHeight(200)
						.setTextLines(5)
						.setTextGravity(Gravity.CENTER).build();
				// The banner is attached to the mLyout view of this screen's layout and, per cfg,
				// animates in over 700 ms and stays for 8000 ms. Its click listener does nothing.
				NiftyNotificationView.build(this,
						result,
						Effects.slideIn,
						R.id.mLyout, cfg)
						.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
									}
								}).show();
			}
		}
	}










}
