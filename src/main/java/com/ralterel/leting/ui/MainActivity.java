/*
 * Home screen of a car launcher that draws a pulsing highlight over one of several tiles, starts
 * the chosen feature, and plays a spoken greeting on first start. On the first run in a process, a
 * location fix starts an AMap drive-route calculation to the stored work or home address; the
 * route callback fills mp3ListTemp with time clips. A traffic-control request then hands the
 * Handler back, and its message triggers welcome(), which plays everything queued. A broadcast for
 * link up or down rebuilds the tile table and brightness, and curIndex is kept valid against that
 * table's current length.
 */
package com.ralterel.leting.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.ralterel.leting.callphone.CallActivity;
import com.ralterel.leting.common.Constant;
import com.ralterel.leting.lemap.NaviActivity;
import com.ralterel.leting.lemap.NaviCustomActivity;
import com.ralterel.leting.lemap.utils.SpUtils;
import com.ralterel.leting.lemap.utils.ToastUtil;
import com.ralterel.leting.net.DataUtil;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.setting.HomePageActivity;
import com.ralterel.leting.util.DensityUtils;
import com.ralterel.leting.util.DownloadUtils;
import com.ralterel.leting.util.LogUtil;
import com.ralterel.leting.util.MP3Utils;
import com.ralterel.leting.util.NotificationMonitor;
import com.ralterel.leting.view.SprdView;
import com.letv.auto.LetvSettings;
import com.letv.auto.app.LetvAlertDialog;
import com.letv.ralterel.cheji.R;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Tile selection moves through curIndex, changed by taps, D-pad keys and the keypad mode key; the
 * pulsing SprdView is repositioned from the matching layouts row after each change.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Row table rebuilt by setLayoutsValues; it has 5 rows when linked and 4 when not, so its
	 * length is only fixed until the next link broadcast.
	 */
	private int[][] layouts = null;
	/**
	 * Highlight colour per index, read with curIndex in moveSprdViewPosition; its 5 entries cover
	 * the linked table's largest index.
	 */
	private int[] colors = null;
	/**
	 * Index into layouts and colors; it is clamped or wrapped whenever the table shrinks or the
	 * D-pad moves past an end.
	 */
	private int curIndex = 0;
	private ImageView ivPhone, ivNavi, ivMusic, ivMic, ivWeixin, ivSettings;
	private View llUrls, lllink_zb, lllink_yl, lllink_ty, lllink_yy;
	private SprdView sprdView;
	private RelativeLayout teach_first;
	private RelativeLayout teach_second;
	private ImageView nextfind;
	private ImageView wxbtn;
	private ImageView downbtn;
	private ImageView isee;
	private BluetoothAdapter mBluetoothAdapter = null;
	private static final int WELCOME = 3;
	/**
	 * 10 is the "no restriction" value: welcome() only queues the restriction clips when both
	 * numbers differ from 10, so the defaults skip them until a handler message sets real values.
	 */
	private int ruleNum1 = 10;
	private int ruleNum2 = 10;
	private AMapNavi mAmapNavi;
	/**
	 * Each list holds one point at most; initStartPoint and initEndPoint clear and refill them
	 * before every route calculation.
	 */
	private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	AMapNaviPath naviPath = null;
	private AMapNaviListener mAmapNaviListener;
	String homeAddr = null;
	String workAddr = null;
	private NaviLatLng mStartPoint = new NaviLatLng();
	private NaviLatLng mEndPoint = new NaviLatLng();
	private int hours = 0, minutes = 0;
	private LocationManagerProxy mLocationManager;
	/**
	 * Clips queued for the greeting; created fresh in estimated() and then extended by
	 * speakTime(), so it stays null when no location fix ever arrives, which welcome() checks for.
	 */
	private ArrayList<String> mp3ListTemp;
	private boolean isEnabledNLS = false;
	private String timeString;
	private TextView tv_title;
	/**
	 * Destination coordinates written by getEndAddressDetail and read straight after by
	 * initEndPoint.
	 */
	private double enLatitude, enLongitude;

	/**
	 * Listens only for the two link actions; paired with unRegister in onDestroy so the receiver
	 * lives as long as the activity.
	 */
	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralterel.elink.android.action.CONNECTED");
		filter.addAction("com.ralterel.elink.android.action.DISCONNECTED");
		registerReceiver(mBroadcastReceiver, filter);
		LeApplication.WriteLog("MainActivity:register");
	}

	private void unRegister() {

		unregisterReceiver(mBroadcastReceiver);
		LeApplication.WriteLog("MainActivity:unRegister");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The translucent bar flags are added before super.onCreate and setContentView, and only
		// on KitKat or later, where these flags exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initViews();

		keyType = 2;

		// When the keypad setting is on and Bluetooth is off, the user is asked to switch it on,
		// since the keypad path needs Bluetooth.
		if (LetvSettings.getKeypadState(getApplicationContext())) {
			if (!getBluetoothStatus()) {
				showDialogBluetooth();
			}
		}
		
		// Teaching overlay shows only on the very first launch; the flag is written false right
		// away, so a crash later in onCreate still counts as launched.
		boolean isFirst = cacheUtils.getBoolean("FIRST_LAUNCH", true);
		if(isFirst==true){
			teach_first.setVisibility(View.VISIBLE);
			teach_second.setVisibility(View.GONE);
			cacheUtils.putBoolean("FIRST_LAUNCH", false);
		}
		// Constant.ISFIRST is a static flag, so the update check and the location-driven greeting
		// run once per process, not each time this activity is recreated.
		if (Constant.ISFIRST) {
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
			initLocation();
			Constant.ISFIRST = false;
		}
		register();

	}

	/**
	 * Gets the shared AMapNavi instance used later by calculateDriverRoute, then asks for location
	 * updates that arrive in mLocationListener.
	 */
	private void initLocation() {
		mAmapNavi = AMapNavi.getInstance(MainActivity.this);
		// 初始化定位
		mLocationManager = LocationManagerProxy.getInstance(MainActivity.this);
		/**
		 * 请求定位数据 provider - 定位provider。 minTime - 最短时间间隔（ms） minDistance -
		 * 最短距离间隔 listener - 监听
		 */
		mLocationManager.requestLocationData("lbs", -1, 15, mLocationListener);
	}

	private AMapLocationListener mLocationListener = new AMapLocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {

		}

		// A fix with error code 0 goes on to route estimation; a null or failed fix skips straight
		// to the traffic request, so the greeting still plays, just without time clips.
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null && location.getAMapException().getErrorCode() == 0) {
				estimated(location);
			} else
				DataUtil.getTrafficControls(handler);
		}
	};

	/**
	 * Created once and reused, so the listener removed in onPause is the same object that onResume
	 * set; a fresh instance each time would leave the old one attached.
	 */
	private AMapNaviListener getAMapNaviListener() {
		if (mAmapNaviListener == null) {
			mAmapNaviListener = new AMapNaviListener() {

				@Override
				public void onTrafficStatusUpdate() {

				}

				@Override
				public void onStartNavi(int arg0) {

				}

				@Override
				public void onReCalculateRouteForYaw() {

				}

				@Override
				public void onReCalculateRouteForTrafficJam() {

				}

				@Override
				public void onLocationChange(AMapNaviLocation arg0) {

				}

				@Override
				public void onInitNaviSuccess() {

				}

				@Override
				public void onInitNaviFailure() {

				}

				@Override
				public void onGetNavigationText(int arg0, String arg1) {

				}

				@Override
				public void onEndEmulatorNavi() {

				}

				// Chain after a route: the path's total seconds become a time string, speakTime
				// turns it into clips in mp3ListTemp, and only then is the traffic request made,
				// so the clips are queued before the greeting can play.
				@Override
				public void onCalculateRouteSuccess() {
					naviPath = mAmapNavi.getNaviPath();
					timeString = DensityUtils.convertSec2MinSp(naviPath.getAllTime());
					speakTime(timeString);
					DataUtil.getTrafficControls(handler);
				}

				// Even on failure the traffic request still goes out, so the greeting keeps
				// running; mp3ListTemp then holds only the worktime/hometime clip.
				@Override
				public void onCalculateRouteFailure(int arg0) {
					DataUtil.getTrafficControls(handler);
					ToastUtil.show(MainActivity.this, "路径规划出错");
				}

				@Override
				public void onArrivedWayPoint(int arg0) {

				}

				@Override
				public void onArriveDestination() {

				}

				@Override
				public void onGpsOpenStatus(boolean arg0) {

				}

				@Override
				public void onNaviInfoUpdated(AMapNaviInfo arg0) {

				}

				@Override
				public void onNaviInfoUpdate(NaviInfo arg0) {

				}
			};
		}
		return mAmapNaviListener;
	}

	/**
	 * Turns the route time string into hour and minute clip names added to mp3ListTemp; an empty
	 * or null string adds nothing.
	 */
	private void speakTime(String time) {
		if (time == null || "".equals(time))
			return;

		// time is either "h:m" or minutes alone. Minutes above 9 are rounded to the nearest
		// ten, and anything over 55 rolls into the next hour. "1:47" gives hours = 1, minutes = 50, and
		// "0:58" gives hours = 1, minutes = 0. In the minutes-only branch, hours keeps whatever value the field
		// already held.
		if (time.contains(":")) {
			// The limit of 2 keeps any further colons inside the minutes part instead of making
			// extra pieces.
			String[] times = time.split(":", 2);
			int h = Integer.parseInt(times[0]);
			int f = Integer.parseInt(times[1]);
			hours = h;
			// Minutes 0 to 9 are kept exact, and a result of 0 adds no minute clip below; for
			// example "2:05" queues hour_2 and min_5.
			if (f <= 9) {
				minutes = f;
			} else if (f > 9 && f <= 15) {
				minutes = 10;
			} else if (f > 15 && f <= 25) {
				minutes = 20;
			} else if (f > 25 && f <= 35) {
				minutes = 30;
			} else if (f > 35 && f <= 45) {
				minutes = 40;
			} else if (f > 45 && f <= 55) {
				minutes = 50;
			} else if (f > 55) {
				hours = hours + 1;
				minutes = 0;
			}
		} else {
			int f = Integer.parseInt(time);
			if (f <= 9) {
				minutes = f;
			} else if (f > 9 && f <= 15) {
				minutes = 10;
			} else if (f > 15 && f <= 25) {
				minutes = 20;
			} else if (f > 25 && f <= 35) {
				minutes = 30;
			} else if (f > 35 && f <= 45) {
				minutes = 40;
			} else if (f > 45 && f <= 55) {
				minutes = 50;
			} else if (f > 55) {
				hours = hours + 1;
				minutes = 0;
			}
		}
		// Only hours 1 to 9 have a clip. When hours is above 9 the whole list is cleared, which also
		// drops the worktime/hometime clip added in estimated.
		if (hours <= 9) {
			if (hours > 0) {
				mp3ListTemp.add("hour_" + hours + ".mp3");
			}
			if (minutes > 0)
				mp3ListTemp.add("min_" + minutes + ".mp3");
			LogUtil.i("timeceshi", hours + "---" + minutes);
		} else {
			mp3ListTemp.clear();
		}

	}

	/**
	 * Picks the destination by the device's local hour: before 12 it routes to the work address,
	 * otherwise home; for example "09" parses to 9 and chooses work. A missing or empty address
	 * skips routing and goes to the traffic request.
	 */
	private void estimated(AMapLocation location) {
		SimpleDateFormat s = new SimpleDateFormat("HH");
		String currentHour = s.format(System.currentTimeMillis());
		// A new list on each fix drops clips from an earlier estimate, so only the latest route's
		// clips are played.
		mp3ListTemp = new ArrayList<String>();
		homeAddr = SpUtils.getInstance(this).getString(Constant.SpConstant.HOME_ADDR, null);
		workAddr = SpUtils.getInstance(this).getString(Constant.SpConstant.WORK_ADDR, null);
		if (Integer.parseInt(currentHour) < 12) {
			if (workAddr != null && !"".equals(workAddr)) {

				mp3ListTemp.add("worktime.mp3");
				initStartPoint(location.getLatitude(), location.getLongitude());
				// Must run before initEndPoint, because it is what fills enLatitude and
				// enLongitude.
				getEndAddressDetail(workAddr);
				initEndPoint(enLatitude, enLongitude);
				calculateDriverRoute();
			} else {
				DataUtil.getTrafficControls(handler);
			}
		} else {
			if (homeAddr != null && !"".equals(homeAddr)) {
				mp3ListTemp.add("hometime.mp3");
				initStartPoint(location.getLatitude(), location.getLongitude());
				getEndAddressDetail(homeAddr);
				initEndPoint(enLatitude, enLongitude);
				calculateDriverRoute();
			} else {
				DataUtil.getTrafficControls(handler);
			}
		}

	}

	private void initStartPoint(double stLatitude, double stLongitude) {
		mStartPoint = new NaviLatLng(stLatitude, stLongitude);
		mStartPoints.clear();
		mStartPoints.add(mStartPoint);
	}

	private void initEndPoint(double enLatitude, double enLongitude) {
		mEndPoint = new NaviLatLng(enLatitude, enLongitude);
		mEndPoints.clear();
		mEndPoints.add(mEndPoint);
	}

	/**
	 * Stored addresses are comma-separated, with latitude in the second field and longitude in the
	 * third, for example "name,39.9,116.4" gives 39.9 and 116.4.
	 */
	private void getEndAddressDetail(String address) {
		String[] enStrs = address.split(",");
		if (enStrs.length > 0) {
			enLatitude = Double.parseDouble(enStrs[1]);
			enLongitude = Double.parseDouble(enStrs[2]);
		}

	}

	/**
	 * The result comes back through getAMapNaviListener's onCalculateRouteSuccess or
	 * onCalculateRouteFailure, if the listener is still attached from onResume.
	 */
	private void calculateDriverRoute() {
		mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, AMapNavi.DrivingFastestTime);

	}

	/**
	 * Any action other than the connected one counts as disconnected; only the two link actions
	 * are registered, so this means the disconnect broadcast.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.ralterel.elink.android.action.CONNECTED".equals(intent.getAction())) {
				EnvStatus.isLinked = true;
			} else {
				EnvStatus.isLinked = false;
			}
			LeApplication.WriteLog("MainActivity:" + EnvStatus.isLinked);
			// Rebuilding the table first clamps curIndex before the highlight moves, and the
			// brightness then follows the new link state.
			setLayoutsValues();
			setScreenBrightness();
			Toast.makeText(context, EnvStatus.isLinked ? "连接" : "断开", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Builds the greeting playlist in order: welcome clip, then restriction clips when both
	 * numbers are set, then the route clips. For example arg1 = 3 and arg2 = 8 give welcome,
	 * xianhao, lzl_3, lzl_8, then mp3ListTemp.
	 */
	private void welcome() {
		MP3Utils mp3Utils = MP3Utils.getInstance(getApplicationContext());
		ArrayList<String> list = new ArrayList<String>();
		list.add("welcome.mp3");
		if (ruleNum1 != 10 && ruleNum2 != 10) {
			list.add("xianhao.mp3");
			list.add("lzl_" + ruleNum1 + ".mp3");
			list.add("lzl_" + ruleNum2 + ".mp3");
		}
		if (mp3ListTemp != null && mp3ListTemp.size() > 0) {
			list.addAll(mp3ListTemp);
		}
		mp3Utils.playMp3(list);
	}

	/**
	 * welcome() runs only from here, so the greeting plays only when a message with what 1 or 4
	 * reaches this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// traffic restriction numbers arrive in arg1 / arg2
				ruleNum1 = msg.arg1;
				ruleNum2 = msg.arg2;
				welcome();
				break;
			case 4:
				welcome();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The adapter is fetched lazily and cached, so showDialogBluetooth's enable() call uses the
	 * adapter cached here.
	 */
	private boolean getBluetoothStatus() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * Cancel just closes the dialog; confirm shows a waiting toast and asks the adapter to turn
	 * on.
	 */
	private void showDialogBluetooth() {
		LetvAlertDialog dialog = new LetvAlertDialog.Builder(MainActivity.this).setMessage("应用程序想要打开蓝牙").setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(getApplicationContext(), "正在打开蓝牙, 请稍等", Toast.LENGTH_SHORT).show();
						mBluetoothAdapter.enable();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		unRegister();
		super.onDestroy();
	}

	/**
	 * Detaches the route listener while hidden; onResume attaches it again, so a route result
	 * arriving while paused is not delivered here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AMapNavi.getInstance(this).removeAMapNaviListener(getAMapNaviListener());
	}

	/**
	 * Reads the secure setting listing the enabled notification listeners as colon-separated
	 * flattened component names and returns true when any entry belongs to this package. An empty
	 * or absent setting gives false, and entries that fail to parse are skipped.
	 */
	private boolean isEnabled() {
		String pkgName = this.getPackageName();
		final String flat = Settings.Secure.getString(this.getContentResolver(),
				"enabled_notification_listeners");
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

	/**
	 * Runs on every return, including back from the notification-access settings screen, so the
	 * toggle icon reflects the current permission.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// check notification
		AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
		isEnabledNLS = isEnabled();
		if (isEnabledNLS) {
			wxbtn.setBackgroundResource(R.mipmap.wxon);
		} else {
			wxbtn.setBackgroundResource(R.mipmap.wxoff);
		}
	}

	/**
	 * Must finish before setLayoutsValues, which resizes these views, and before any highlight
	 * move, which reads colors.
	 */
	public void initViews() {
		sprdView = (SprdView) findViewById(R.id.sprdView);
		ivPhone = (ImageView) findViewById(R.id.iv_phone);
		ivNavi = (ImageView) findViewById(R.id.iv_navi);
		ivMusic = (ImageView) findViewById(R.id.iv_music);
		ivMic = (ImageView) findViewById(R.id.iv_mic);
		ivWeixin = (ImageView) findViewById(R.id.iv_weixin);
		llUrls = findViewById(R.id.llUrls);
		lllink_zb = findViewById(R.id.lllink_zb);
		lllink_yl = findViewById(R.id.lllink_yl);
		lllink_ty = findViewById(R.id.lllink_ty);
		lllink_yy = findViewById(R.id.lllink_yy);
		ivSettings = (ImageView) findViewById(R.id.iv_settings);
		tv_title = (TextView) findViewById(com.letv.auto.keypad.R.id.tv_title);
		tv_title.setTypeface(LeApplication.typeFace);
		teach_first = (RelativeLayout) findViewById(R.id.teach_first);
		teach_second = (RelativeLayout) findViewById(R.id.teach_second);
		nextfind = (ImageView) findViewById(R.id.nextfind);
		wxbtn = (ImageView) findViewById(R.id.wxbtn);
		downbtn = (ImageView) findViewById(R.id.downbtn);
		isee = (ImageView) findViewById(R.id.isee);
		nextfind.setOnClickListener(this);
		wxbtn.setOnClickListener(this);
		downbtn.setOnClickListener(this);
		isee.setOnClickListener(this);
		ivPhone.setOnClickListener(this);
		ivNavi.setOnClickListener(this);
		ivMusic.setOnClickListener(this);
		ivMic.setOnClickListener(this);
		ivWeixin.setOnClickListener(this);
		lllink_zb.setOnClickListener(this);
		lllink_yl.setOnClickListener(this);
		lllink_ty.setOnClickListener(this);
		lllink_yy.setOnClickListener(this);
		ivSettings.setOnClickListener(this);
		sprdView.setBaseRadius(200);
		sprdView.setListening(true);
		sprdView.setOnClickListener(this);
		// Five colours, one for each index of the linked table.
		colors = new int[] { 0xfffe8d61, 0xff3cd79e, 0xfff1d748, 0xff000000, 0xff000000 };
		setLayoutsValues();
		moveSprdViewPosition(layouts[curIndex][0], layouts[curIndex][1], layouts[curIndex][6]);
	}

	/**
	 * Rows are indexed by curIndex in the order phone, navi, music, then weixin and mic when
	 * linked, or mic alone when unlinked. Columns 0, 1 and 6 feed moveSprdViewPosition, and
	 * columns 2 to 5 feed setViewSize. The table is rebuilt on every link change, so its length is
	 * 5 or 4 and any code that indexes it must respect the current length. A chosen row past the
	 * rebuilt table moves to its last row, so the mic stays chosen when the link drops.
	 */
	private void setLayoutsValues() {
		// 每项：扫描中心x，扫描中心y，图标左，图标上，图标宽，图标高，扫描半径；未连接4项，连接5项
		if (EnvStatus.isLinked) {
			layouts = new int[][] { { 1170, 228, 156, 0, 164, 154, 468 }, { 156, 784, 0, 72, 139, 208, 466 }, { 1150, 1390, 151, 205, 169, 208, 468 },
					{ 193, 1856, 0, 329, 124, 163, 365 }, { 720, -176, 160, -87, 87, 87, 292 } };
			ivPhone.setImageResource(R.mipmap.home_phone2);
			ivNavi.setImageResource(R.mipmap.home_navi2);
			ivMusic.setImageResource(R.mipmap.home_music2);
			ivWeixin.setVisibility(View.VISIBLE);
			llUrls.setVisibility(View.VISIBLE);
			setViewSize(ivWeixin, layouts[3][2], layouts[3][3], layouts[3][4], layouts[3][5]);
			setViewSize(ivMic, layouts[4][2], layouts[4][3], layouts[4][4], layouts[4][5]);
		} else {
			layouts = new int[][] { { 1128, 289, 119, 0, 190, 190, 544 }, { 81, 1105, 0, 122, 132, 246, 513 }, { 1270, 1567, 175, 231, 144, 234, 478 },
					{ 720, -176, 160, -129, 129, 129, 292 } };
			ivPhone.setImageResource(R.mipmap.home_phone);
			ivNavi.setImageResource(R.mipmap.home_navi);
			ivMusic.setImageResource(R.mipmap.home_music);
			ivWeixin.setVisibility(View.GONE);
			llUrls.setVisibility(View.GONE);
			setViewSize(ivMic, layouts[3][2], layouts[3][3], layouts[3][4], layouts[3][5]);
		}
		setViewSize(ivPhone, layouts[0][2], layouts[0][3], layouts[0][4], layouts[0][5]);
		setViewSize(ivNavi, layouts[1][2], layouts[1][3], layouts[1][4], layouts[1][5]);
		setViewSize(ivMusic, layouts[2][2], layouts[2][3], layouts[2][4], layouts[2][5]);
		curIndex = Math.min(curIndex, layouts.length - 1);
		moveSprdViewPosition(layouts[curIndex][0], layouts[curIndex][1], layouts[curIndex][6]);
	}

	@SuppressWarnings("deprecation")
	private void setScreenBrightness() {
		try {
			android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Linked uses 25 out of 255; unlinked uses EnvStatus.screenLight on the same 0 to 255
			// scale.
			lp.screenBrightness = EnvStatus.isLinked ? (25f / 255f) : EnvStatus.screenLight / 255f;
			getWindow().setAttributes(lp);
			// Written back to the system setting as well as the window; any exception is printed
			// and ignored, and by then the window value may already be applied.
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (255 * lp.screenBrightness));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void openNotificationAccess() {
		startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
	}

	/**
	 * While either teaching overlay is visible, the tile taps and the keypad keys do nothing; the
	 * link rows and overlay buttons stay active.
	 */
	private boolean isTeach() {
		return teach_first.getVisibility() == View.VISIBLE || teach_second.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_settings:
			// Tile taps set curIndex before moving the highlight, so the colour and position match
			// the tapped tile. Most launches then finish this activity.
			if (!isTeach()) {
				startActivity(new Intent(this, HomePageActivity.class));
				finish();
			}
			break;
		case R.id.iv_phone:
			if (!isTeach()) {
				curIndex = 0;
				moveSprdViewPosition(layouts[curIndex][0], layouts[curIndex][1], layouts[curIndex][6]);
				startCallActivity();
			}
			break;
		case R.id.iv_navi:
			if (!isTeach()) {
				curIndex = 1;
				moveSprdViewPosition(layouts[curIndex][0], layouts[curIndex][1], layouts[curIndex][6]);
				startNaviActivity();
			}
			break;
		case R.id.iv_music:
			if (!isTeach()) {
				curIndex = 2;
				moveSprdViewPosition(layouts[curIndex][0], layouts[curIndex][1], layouts[curIndex][6]);
				startMusicActivity();
			}
			break;
		case R.id.iv_weixin:
			if (!isTeach()) {
				curIndex = 3;
				moveSprdViewPosition(layouts[curIndex][0], layouts[curIndex][1], layouts[curIndex][6]);
				startWeChatApp();
			}
			break;
		// Link rows open a web page in UrlActivity without finishing this screen, and they work
		// even during teaching.
		case R.id.lllink_zb:
			startUrlActivity("http://m.video.example/live/", "影音直播");
			break;
		case R.id.lllink_yl:
			startUrlActivity("http://m.video.example/ent/", "影音娱乐");
			break;
		case R.id.lllink_ty:
			startUrlActivity("http://m.video.example/sports/", "影音体育");
			break;
		case R.id.lllink_yy:
			startUrlActivity("http://m.video.example/music/", "影音音乐");
			break;
		case R.id.iv_mic:
			if (!isTeach()) {
				// The mic sits at the last row, which is index 4 when linked and 3 when not.
				curIndex = EnvStatus.isLinked ? 4 : 3;
				moveSprdViewPosition(layouts[curIndex][0], layouts[curIndex][1], layouts[curIndex][6]);
				startSTTActivity();
			}
			break;

		// Both overlays are hidden, ending teaching mode; isee, by contrast, moves from the first
		// overlay to the second.
		case R.id.nextfind:
			teach_first.setVisibility(View.GONE);
			teach_second.setVisibility(View.GONE);
			break;
		case R.id.wxbtn:
			openNotificationAccess();
			break;
		case R.id.downbtn:
			// Saves the download preference, switches the icon to on, and starts the next download
			// at once.
			cacheUtils.putBoolean("downloadSetting", true);
			downbtn.setBackgroundResource(R.mipmap.downloadon);
			Toast.makeText(this, "神奇下载已开启.", Toast.LENGTH_SHORT).show();
			DownloadUtils.startDownloadNext(this);
			break;
		case R.id.isee:
			teach_first.setVisibility(View.GONE);
			teach_second.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns without moving when curIndex points past the current table. colors has 5 entries,
	 * so every index that passes this check has a color.
	 */
	private void moveSprdViewPosition(int x, int y, int radius) {
		// The guard keeps colors and the row lookup in range if curIndex was left past a shrunken
		// table.
		if (curIndex >= layouts.length)
			return;
		sprdView.setColor(colors[curIndex]);
		sprdView.setVisibility(View.GONE);
		// The base radius uses the same scaleScreen * 2 / 9 factor as the margins, less 100, so
		// the pulse fits within the area sized below.
		sprdView.setBaseRadius((int) (radius * scaleScreen * 2.0f / 9.0f) - 100);
		// Area side is twice the radius plus 500. For the linked phone row, radius 468 gives 1436,
		// so left = 1170 - 718 = 452 and top = 228 - 718 = -490 before scaling.
		int rip = radius * 2 + 500; // 扫描区域
		int top = y - rip / 2;
		int left = x - rip / 2;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sprdView.getLayoutParams();
		params.width = (int) (rip * scaleScreen * 2.0f / 9.0f);
		params.height = params.width;
		params.leftMargin = (int) (left * scaleScreen * 2.0f / 9.0f);
		params.rightMargin = dm.widthPixels - params.leftMargin - params.width;
		// The test is on the centre y, not top: a negative centre anchors the area to the bottom
		// edge. For the linked mic row, top = -176 - 542 = -718, so topMargin is dm.heightPixels
		// minus the scaled 718.
		if (y < 0) {
			params.topMargin = dm.heightPixels + (int) (top * scaleScreen * 2.0f / 9.0f);
		} else {
			params.topMargin = (int) (top * scaleScreen * 2.0f / 9.0f);
		}
		params.bottomMargin = dm.heightPixels - params.topMargin - params.height;
		sprdView.setLayoutParams(params);
		sprdView.setVisibility(View.VISIBLE);
		sprdView.setListening(true);
	}

	/**
	 * Scales design values by scaleScreen; a negative top measures from the bottom, so the
	 * unlinked mic (top -129, height 129) ends flush with the bottom edge.
	 */
	private void setViewSize(View v, int left, int top, int width, int height) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.leftMargin = (int) (left * scaleScreen);
		if (top < 0) {
			params.topMargin = dm.heightPixels + (int) (top * scaleScreen);
		} else {
			params.topMargin = (int) (top * scaleScreen);
		}
		params.width = (int) (width * scaleScreen);
		params.height = (int) (height * scaleScreen);
		v.setLayoutParams(params);
	}

	/**
	 * Constant.ISNAV picks which of the two navigation screens opens; either way this activity
	 * finishes.
	 */
	private void startNaviActivity() {
			if (Constant.ISNAV) {
				final Intent naviActivity = new Intent(this, NaviCustomActivity.class);
				startActivity(naviActivity);
			} else {
				final Intent naviActivity = new Intent(this, NaviActivity.class);
				startActivity(naviActivity);
			}
			finish();

	}

	private void startCallActivity() {
		final Intent callActivity = new Intent(this, CallActivity.class);// CallActivity
		startActivity(callActivity);
		finish();
	}

	private void startMusicActivity() {
		final Intent musicActivity = new Intent(this, PlayerTestActivity.class);
		startActivity(musicActivity);
		finish();
	}

	private void startSTTActivity() {
		VoiceRecognitionActivity.actionSearchRoute(MainActivity.this);
		finish();
	}
	
	/**
	 * Does not call super: instead every activity in activityList is finished, which closes the
	 * app's stack instead of just this screen.
	 */
	@Override
	public void onBackPressed(){
		LogUtil.i("activityList", activityList.toString());
		for(Activity act: activityList){
			act.finish();
		}
	}

	private void startWeChatApp() {
		// Opens the messaging app by its fixed launcher component; if it is not installed, the
		// user gets a toast and its web page in UrlActivity instead.
		try {
			final Intent intent = new Intent();
			final ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.toast_no_wchart, Toast.LENGTH_SHORT).show();
			startUrlActivity("http://weixin.qq.com/", "微信");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * UrlActivity reads the page from the "URL" extra and its heading from "TITLE".
	 */
	private void startUrlActivity(String url, String title) {
		Intent urlActivity = new Intent(this, UrlActivity.class);
		urlActivity.putExtra("URL", url);
		urlActivity.putExtra("TITLE", title);
		startActivity(urlActivity);
	}

	/**
	 * super.onKeyDown is always called after the switch, so these keys also get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_2: // keypad mode key: open voice recognition
			if (!isTeach()) {
				curIndex = !EnvStatus.isLinked ? 3 : 4;
				moveSprdViewPosition(layouts[curIndex][0], layouts[curIndex][1], layouts[curIndex][6]);
				startSTTActivity();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (!isTeach()) {
				// Up wraps around the table: with 4 rows, index 0 becomes (0 - 1 + 4) % 4 = 3.
				// Down wraps 3 back to 0 the same way.
				curIndex = (curIndex - 1 + layouts.length) % layouts.length;
				itemTTS();
				moveSprdViewPosition(layouts[curIndex][0], layouts[curIndex][1], layouts[curIndex][6]);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (!isTeach()) {
				curIndex = (curIndex + 1) % layouts.length;
				itemTTS();
				moveSprdViewPosition(layouts[curIndex][0], layouts[curIndex][1], layouts[curIndex][6]);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (!isTeach()) {
				// Folds an index back into the current table's range.
				curIndex %= layouts.length;
				// Index 3 means the messaging tile when linked but voice input when not, matching
				// the table order and itemTTS.
				if (curIndex == 0)
					startCallActivity();
				else if (curIndex == 1)
					startNaviActivity();
				else if (curIndex == 2)
					startMusicActivity();
				else if (curIndex == 3) {
					if (EnvStatus.isLinked)
						startWeChatApp();
					else
						startSTTActivity();
				} else if (curIndex == 4) {
					startSTTActivity();
				}
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Speaks the label of the selected tile when the TTS controller exists; index 3 depends on the
	 * link state, as in the key handler.
	 */
	private void itemTTS() {
		LogUtil.i("itemTTS", "" + curIndex);
		switch (curIndex) {
		case 0:
			if (ttsHandlerController != null)
				ttsHandlerController.startSpeak(new String[] { "电话" });
			break;
		case 1:
			if (ttsHandlerController != null)
				ttsHandlerController.startSpeak(new String[] { "导航" });
			break;
		case 2:
			if (ttsHandlerController != null)
				ttsHandlerController.startSpeak(new String[] { "电台" });
			break;
		case 3:
			if (EnvStatus.isLinked) {
				if (ttsHandlerController != null)
					ttsHandlerController.startSpeak(new String[] { "微信" });
			} else {
				if (ttsHandlerController != null)
					ttsHandlerController.startSpeak(new String[] { "语音识别" });
			}
			break;
		case 4:
			if (ttsHandlerController != null)
				ttsHandlerController.startSpeak(new String[] { "语音识别" });
			break;
		}
	}

	/**
	 * Acts only on the latest posted notification from the messaging app's package: its text is
	 * spoken, and "title:text" shows in an overlay in R.id.mLyout for 8000 ms with a 700 ms
	 * animation.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void showCreateNotification() {
		if (NotificationMonitor.mPostedNotification != null && "com.tencent.mm".equals(NotificationMonitor.mPostedNotification.getPackageName().trim())) {
			String result = NotificationMonitor.mPostedNotification.getNotification().extras.getString("android.title") + ":"
					+ dealMessage("" + NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence("android.text")) + "\n\n";
			ttsHandlerController.startSpeak(new String[] { dealMessage("" + NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence("android.text")) });
			com.ralterel.leting.niftynotification.lib.Configuration cfg = new com.ralterel.leting.niftynotification.lib.Configuration.Builder()
					.setAnimDuration(700).setDispalyDuration(8000).setBackgroundColor("#cc2a2a2a").setTextColor("#ffffff").setTextPadding(15).setViewHeight(200)
					.setTextLines(5).setTextGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL).build();
			NiftyNotificationView.build(this, result, Effects.slideIn,
					R.id.mLyout, cfg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			}).show();
		}
	}
}
