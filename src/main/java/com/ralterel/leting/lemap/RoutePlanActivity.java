/*
 * Plans a driving route between two points passed in by Intent extras, each a string of the form
 * "address,latitude,longitude", and draws the result on the map. onCreate parses both strings,
 * places the start and end markers and asks the shared AMapNavi instance for a route using the
 * strategy of the selected plan. The listener registered in onResume stores each successful result
 * in one of three cached slots chosen by index. initNavi then draws that path with RouteOverLay,
 * shows its time and distance, and a one-second Handler countdown opens NaviCustomActivity when it
 * runs out. Tapping one of the three plan panels reuses that plan's cached path, or starts a new
 * calculation if there is none.
 */
package com.ralterel.leting.lemap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.ralterel.leting.lemap.utils.ToastUtil;
import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.DensityUtils;
import com.ralterel.leting.util.NotificationMonitor;
import com.letv.ralterel.cheji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径规划页面
 */
public class RoutePlanActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapLoadedListener {
    /**
     * Holds this activity so the anonymous listener and the handler can build intents and toasts
     * with it.
     */
    private Context mContext = null;
    /**
     * naviPath is the path currently drawn. naviPath1 to naviPath3 cache the result for plans 1 to
     * 3, and each stays null until its own calculation succeeds.
     */
    AMapNaviPath naviPath = null;
    AMapNaviPath naviPath1 = null;
    AMapNaviPath naviPath2 = null;
    AMapNaviPath naviPath3 = null;
    /**
     * The what-code of the countdown messages that handler posts to itself once a second.
     */
    private static final int MSG_AUTO_PLAY_CURRENT = 99;
    /**
     * Counts countdown ticks since the last reset. Every start of a countdown, and every stop,
     * sets it back to 0.
     */
    private int timeOutSeconds;

    /**
     * These lists are passed straight to calculateDriveRoute. onCreate clears the start and end
     * lists and puts exactly one point in each.
     */
    private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> mWayPoints = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    /**
     * The keys actionSearchRoute uses to store the two strings and onCreate uses to read them
     * back.
     */
    private static String EXTRA_RECIPIENT_ST_ADDR = "EXTRA_RECIPIENT_ST_ADDR";
    private static String EXTRA_RECIPIENT_EN_ADDR = "EXTRA_RECIPIENT_EN_ADDR";

    /**
     * Set by getStAddressDetail. If the string has fewer than three comma-separated parts, these
     * keep their defaults (null and 0.0).
     */
    private String stAddr;
    private double stLatitude;
    private double stLongitude;

    private String enAddr;
    private double enLatitude;
    private double enLongitude;

    private NaviLatLng mStartPoint = new NaviLatLng();
    private NaviLatLng mEndPoint = new NaviLatLng();


    private MapView mMapView;
    private AMap mAmap;
    private RouteOverLay mRouteOverLay;
    private ProgressDialog mProgressDialog;
    private AMapNavi mAmapNavi;
    private AMapNaviListener mAmapNaviListener;

    LinearLayout lytOne = null;
    LinearLayout lytTwo = null;
    LinearLayout lytThree = null;
    TextView tvOne = null;
    TextView tvTwo = null;
    TextView tvThree = null;
    TextView tvTime = null;
    TextView tvDistance = null;
    TextView btnNav = null;
    private Marker mStartMarker;
    private Marker mEndMarker;
    private Marker mWayMarker;
    private ImageView iv_back;


    /**
     * initNavi zooms to the route only when this is true. Before the map has loaded, onMapLoaded
     * does the zoom instead.
     */
    private boolean mIsMapLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routeplan);
        mContext = this;
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView has to receive onCreate, with the saved state, before getMap is called on
        // it.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        mAmap = mMapView.getMap();
        mAmap.setOnMapLoadedListener(this);
        // One overlay is created for the whole activity. initNavi removes its old route and adds
        // the new one, so routes never pile up.
        mRouteOverLay = new RouteOverLay(mAmap, null);
        initView();
        // Has to run before the intent block below, because that block moves the markers this
        // method creates.
        initMapAndNavi();
        Intent intent = getIntent();
        if (intent != null) {
            String stString = intent.getStringExtra(EXTRA_RECIPIENT_ST_ADDR);
            getStAddressDetail(stString);
            String enString = intent.getStringExtra(EXTRA_RECIPIENT_EN_ADDR);
            getEndAddressDetail(enString);
            // Example: "Home,39.9,116.4" gives the latitude 39.9 and longitude 116.4 used here. If
            // parsing was skipped, the point is 0,0.
            mStartPoint = new NaviLatLng(stLatitude, stLongitude);
            mStartMarker.setPosition(new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude()));
            mStartPoints.clear();
            mStartPoints.add(mStartPoint);

            mEndPoint = new NaviLatLng(enLatitude, enLongitude);
            mEndMarker.setPosition(new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude()));

            mEndPoints.clear();
            mEndPoints.add(mEndPoint);
            // index starts at 1 and indexCurPlan at DrivingFastestTime, so the first result lands
            // in naviPath1.
            calculateDriverRoute();
        }

        keyType = 2;
    }

    /**
     * 解析"地址,纬度,经度"格式的起点信息。
     */
    private void getStAddressDetail(String addressInfo) {
        // Only the first three parts are read, by position. With fewer parts nothing changes, and
        // Double.parseDouble throws NumberFormatException if part two or three is not a number.
        String[] stStrs = addressInfo.split(",");
        if (stStrs.length > 2) {
            stAddr = stStrs[0];
            stLatitude = Double.parseDouble(stStrs[1]);
            stLongitude = Double.parseDouble(stStrs[2]);
        }

    }

    /**
     * 解析"地址,纬度,经度"格式的终点信息。
     */
    private void getEndAddressDetail(String addressInfo) {
        String[] enStrs = addressInfo.split(",");
        if (enStrs.length > 2) {
            enAddr = enStrs[0];
            enLatitude = Double.parseDouble(enStrs[1]);
            enLongitude = Double.parseDouble(enStrs[2]);
        }

    }

    /**
     * 开始算路。
     */
    private void calculateDriverRoute() {
        // The spinner is shown whatever calculateDriveRoute returns. Only the listener's success
        // or failure callback dismisses it.
        if (mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints,
                null, indexCurPlan)) {

        }
        showProgressDialog();
    }

    private void showProgressDialog() {
        // One dialog is created lazily and reused for every calculation. Because it is cancelable,
        // the user can close it while the calculation keeps running.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage("\u7ebf\u8def\u89c4\u5212\u4e2d");
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void initView() {
        lytOne = (LinearLayout) findViewById(R.id.lyt_route_one);
        lytTwo = (LinearLayout) findViewById(R.id.lyt_route_two);
        lytThree = (LinearLayout) findViewById(R.id.lyt_route_three);
        tvOne = (TextView) findViewById(R.id.tv_route_one);
        tvTwo = (TextView) findViewById(R.id.tv_route_two);
        tvThree = (TextView) findViewById(R.id.tv_route__three);
        tvOne.setTypeface(LeApplication.typeFace);
        tvTwo.setTypeface(LeApplication.typeFace);
        tvThree.setTypeface(LeApplication.typeFace);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        btnNav = (TextView) findViewById(R.id.btn_start_nav);
        tvTime.setTypeface(LeApplication.typeFace);
        tvDistance.setTypeface(LeApplication.typeFace);
        btnNav.setTypeface(LeApplication.typeFace);
        // Highlights the first panel so the screen matches the initial index of 1.
        resetBgColors(1);

        iv_back = (ImageView) findViewById(R.id.ivBack);

        lytOne.setOnClickListener(this);
        lytTwo.setOnClickListener(this);
        lytThree.setOnClickListener(this);
        btnNav.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void initMapAndNavi() {
        mAmapNavi = AMapNavi.getInstance(this);
        // All three markers are added without a position. onCreate later sets the positions of the
        // start and end markers.
        mStartMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.mipmap.start))));
        mWayMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.mipmap.way))));
        mEndMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.mipmap.end))));

    }

    /**
     * 显示当前选中方案的路线、时间和距离。
     */
    private void initNavi() {

        // Any index other than 1, 2 or 3 leaves naviPath as it was.
        switch (index) {
            case 1:
                naviPath = naviPath1;
                break;

            case 2:
                naviPath = naviPath2;
                break;

            case 3:
                naviPath = naviPath3;
                break;

        }
        // naviPath is still null before the first successful calculation, so the call from
        // onResume at startup draws nothing.
        if (naviPath != null) {
            // The route drawn before goes, so only the chosen one stays on the map.
            mRouteOverLay.removeFromMap();
            mRouteOverLay.setRouteInfo(naviPath);
            mRouteOverLay.setTrafficLine(true);
            mRouteOverLay.addToMap();

            if (mIsMapLoaded) {
                mRouteOverLay.zoomToSpan();
            }

            //显示路线的时间和距离。
            String timeString = DensityUtils.convertSec2Min(naviPath.getAllTime());
            String distance = DensityUtils.convertMeter2KM(naviPath.getAllLength());
            tvTime.setText(timeString);
            tvDistance.setText(distance);
        }
    }




    /**
     * index picks both the highlighted panel and the cache slot. indexCurPlan is the matching
     * AMapNavi strategy: 1 is fastest time, 2 is shortest distance, 3 is save money.
     */
    int index = 1;
    int indexCurPlan = AMapNavi.DrivingFastestTime;

    @Override
    public void onMapLoaded() {
        mIsMapLoaded = true;
        if (mRouteOverLay != null) {
            // Also runs when no route has been set yet. initNavi relies on this call for any route
            // it drew before the map loaded.
            mRouteOverLay.zoomToSpan();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            // Each panel case first cancels any pending countdown tick, so only one countdown runs
            // at a time. If the slot is empty, it clears hasRoute and recalculates. Otherwise it
            // redraws the cached path and restarts the countdown from 0. Example: the first tap on
            // panel 2 sets index 2 and DrivingShortDistance, finds naviPath2 null and calculates,
            // and the success callback then fills naviPath2.
            case R.id.lyt_route_one:
                index = 1;
                indexCurPlan = AMapNavi.DrivingFastestTime;
                handler.removeMessages(MSG_AUTO_PLAY_CURRENT);
                if (naviPath1 == null) {
                    hasRoute = false;
                    calculateDriverRoute();
                } else {
                    hasRoute = true;
                    initNavi();
                    timeOutSeconds = 0;
                    handler.sendEmptyMessageDelayed(MSG_AUTO_PLAY_CURRENT, 1000);
                }

                // The highlight changes at once, even while the calculation for this panel is
                // still running.
                resetBgColors(1);
                break;
            case R.id.lyt_route_two:
                index = 2;
                indexCurPlan = AMapNavi.DrivingShortDistance;
                handler.removeMessages(MSG_AUTO_PLAY_CURRENT);
                if (naviPath2 == null) {
                    hasRoute = false;
                    calculateDriverRoute();
                } else {
                    hasRoute = true;
                    initNavi();
                    timeOutSeconds = 0;
                    handler.sendEmptyMessageDelayed(MSG_AUTO_PLAY_CURRENT, 1000);
                }
                resetBgColors(2);
                break;

            case R.id.lyt_route_three:
                index = 3;
                indexCurPlan = AMapNavi.DrivingSaveMoney;
                handler.removeMessages(MSG_AUTO_PLAY_CURRENT);
                if (naviPath3 == null) {
                    hasRoute = false;
                    calculateDriverRoute();
                } else {
                    hasRoute = true;
                    initNavi();
                    timeOutSeconds = 0;
                    handler.sendEmptyMessageDelayed(MSG_AUTO_PLAY_CURRENT, 1000);
                }
                resetBgColors(3);
                break;
            case R.id.btn_start_nav:
                // hasRoute is true only after a successful calculation or after picking a cached
                // path. The intent carries no extras, and finish takes this screen off the back
                // stack.
                if (hasRoute) {
                    handler.removeMessages(MSG_AUTO_PLAY_CURRENT);
                    timeOutSeconds = 0;
                    Intent routeIntent = new Intent(mContext, NaviCustomActivity.class);
                    startActivity(routeIntent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "\u89c4\u5212\u8def\u5f84\u672a\u6210\u529f", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * A Handler made with no arguments is bound to the Looper of the thread that creates it, here
     * the main thread, so it can safely change btnNav.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_AUTO_PLAY_CURRENT:
                    // Worked timing: ticks 1 to 10 show 9 down to 0 seconds and each schedules the
                    // next tick. Tick 11, about 11 seconds after the start, takes the else branch.
                    timeOutSeconds++;
                    if (timeOutSeconds <= 10) {
                        if (btnNav != null) {
                            btnNav.setText("\u5f00\u59cb\u5bfc\u822a(" + String.valueOf(10 - timeOutSeconds) + "s)");
                        }
                        sendEmptyMessageDelayed(MSG_AUTO_PLAY_CURRENT, 1000);
                    } else {
                        if (hasRoute) {
                            // Drops any other tick still queued before this activity leaves.
                            handler.removeMessages(MSG_AUTO_PLAY_CURRENT);
                            timeOutSeconds = 0;
                            Intent routeIntent = new Intent(mContext, NaviCustomActivity.class);
                            startActivity(routeIntent);
                            finish();
                        } else {
                            // No new message is posted here, so the countdown stops after this
                            // toast.
                            Toast.makeText(getApplicationContext(), "\u89c4\u5212\u8def\u5f84\u672a\u6210\u529f", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The parameter hides the field index, so this method only recolors the panels and never
     * changes the selection. Values other than 1, 2 and 3 leave the colors as they are.
     */
    private void resetBgColors(int index) {
        switch (index) {
            case 1:
                lytOne.setBackgroundColor(getResources().getColor(R.color.bluevoice));
                lytTwo.setBackgroundColor(getResources().getColor(com.letv.auto.res.R.color.black));
                lytThree.setBackgroundColor(getResources().getColor(com.letv.auto.res.R.color.black));
                tvOne.setTextColor(getResources().getColor(com.letv.auto.res.R.color.white));
                tvTwo.setTextColor(getResources().getColor(R.color.tran_white));
                tvThree.setTextColor(getResources().getColor(R.color.tran_white));
                tvOne.setTextColor(getResources().getColor(com.letv.auto.res.R.color.white));
                tvTwo.setTextColor(getResources().getColor(R.color.tran_white));
                tvThree.setTextColor(getResources().getColor(R.color.tran_white));
                break;
            case 2:
                lytOne.setBackgroundColor(getResources().getColor(com.letv.auto.res.R.color.black));
                lytTwo.setBackgroundColor(getResources().getColor(R.color.bluevoice));
                lytThree.setBackgroundColor(getResources().getColor(com.letv.auto.res.R.color.black));
                tvOne.setTextColor(getResources().getColor(R.color.tran_white));
                tvTwo.setTextColor(getResources().getColor(com.letv.auto.res.R.color.white));
                tvThree.setTextColor(getResources().getColor(R.color.tran_white));
                break;
            case 3:
                lytOne.setBackgroundColor(getResources().getColor(com.letv.auto.res.R.color.black));
                lytTwo.setBackgroundColor(getResources().getColor(com.letv.auto.res.R.color.black));
                lytThree.setBackgroundColor(getResources().getColor(R.color.bluevoice));
                tvOne.setTextColor(getResources().getColor(R.color.tran_white));
                tvTwo.setTextColor(getResources().getColor(R.color.tran_white));
                tvThree.setTextColor(getResources().getColor(com.letv.auto.res.R.color.white));
                break;

        }

    }

    /**
     * Set to false when a recalculation starts, and to true on success or when a cached path is
     * picked. It decides whether the countdown or the button may start navigation.
     */
    private boolean hasRoute = false;

    /**
     * The listener is created once and then kept, so onPause removes the same instance that
     * onResume added.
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
                public void onLocationChange(AMapNaviLocation location) {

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

                @Override
                public void onCalculateRouteSuccess() {
                    // The result is stored in the slot of whatever index is selected when the
                    // callback arrives. The default branch only updates naviPath.
                    switch (index) {
                        case 1:
                            naviPath1 = mAmapNavi.getNaviPath();
                            naviPath = naviPath1;
                            break;

                        case 2:
                            naviPath2 = mAmapNavi.getNaviPath();
                            naviPath = naviPath2;
                            break;

                        case 3:
                            naviPath3 = mAmapNavi.getNaviPath();
                            naviPath = naviPath3;
                            break;
                        default:
                            naviPath = mAmapNavi.getNaviPath();
                            break;
                    }

                    // Draws the route before the countdown starts and the spinner closes, so the
                    // time, distance and countdown text appear together.
                    initNavi();
                    timeOutSeconds = 0;
                    handler.sendEmptyMessageDelayed(MSG_AUTO_PLAY_CURRENT, 1000);
                    dismissProgressDialog();
                    hasRoute = true;
                }

                @Override
                public void onCalculateRouteFailure(int arg0) {
                    // A failure does not change hasRoute and starts no countdown. The panel that
                    // was tapped stays highlighted anyway.
                    dismissProgressDialog();
                    ToastUtil.show(mContext, "\u8def\u5f84\u89c4\u5212\u51fa\u9519");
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
     * context is cast to Activity, because startActivityForResult exists only there. Both address
     * strings must use the "address,latitude,longitude" form that onCreate parses.
     */
    public static void actionSearchRoute(Context context, String stAddr, String enAddr, int code) {
        Intent i = new Intent(context, RoutePlanActivity.class);
        i.putExtra(EXTRA_RECIPIENT_ST_ADDR, stAddr);
        i.putExtra(EXTRA_RECIPIENT_EN_ADDR, enAddr);
        ((Activity) context).startActivityForResult(i, code);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // While the activity is paused, route callbacks do not reach this screen. A calculation
        // that finishes in that time does not update the cache slots.
        AMapNavi.getInstance(this).removeAMapNaviListener(getAMapNaviListener());
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Redraws the selected cached path when the screen comes back, then adds the listener
        // again so new results are delivered.
        initNavi();
        AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // 重新初始化
        handler.removeMessages(MSG_AUTO_PLAY_CURRENT);
        timeOutSeconds = 0;
    }

    @Override
    public void onBackPressed() {
        // Back always opens NaviActivity explicitly and finishes this screen, instead of returning
        // to whatever activity started it.
        Intent intent = new Intent(getApplicationContext(), NaviActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showCreateNotification() {
        String result = "";
        // Acts only when NotificationMonitor holds a posted notification whose trimmed package
        // name equals one fixed name. Otherwise nothing is shown or spoken.
        if (NotificationMonitor.mPostedNotification != null &&
                "com.tencent.mm".equals(NotificationMonitor.mPostedNotification.getPackageName().trim())) {

            // The banner text is the title, a colon, the text after dealMessage, and two newlines.
            // Because of the "" + concatenation, a null text becomes the string "null" before
            // dealMessage sees it.
            result += NotificationMonitor.mPostedNotification.getNotification().extras.getString(Notification.EXTRA_TITLE) + ":"
                    + dealMessage("" + NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)) + "\n\n";
            // The same processed text, without the title, goes as a single-element array to
            // ttsHandlerController.startSpeak.
            ttsHandlerController.startSpeak(new String[]{dealMessage("" + NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT))});

            // The banner slides in over 700 ms, stays for 8000 ms, is 200 pixels high and holds up
            // to five centered lines.
            Configuration cfg = new Configuration.Builder()
                    .setAnimDuration(700)
                    .setDispalyDuration(8000)
                    .setBackgroundColor("#cc2a2a2a")//十六进制的颜色标示
                    .setTextColor("#ffffff")//十六进制的颜色标示
                    .setTextPadding(15)
                    .setViewHeight(200)
                    .setTextLines(5)
                    .setTextGravity(Gravity.CENTER)
                    .build();
            // The banner is placed in the container with id R.id.mLyout, and its click listener
            // does nothing.
            NiftyNotificationView.build(this, result, Effects.slideIn, R.id.mLyout, cfg)//此处id为你放置容器的id
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();

        }
    }
}
