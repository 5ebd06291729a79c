/*
 * Runs turn-by-turn GPS navigation on an AMap navigation view and overlays the route's remaining
 * time and distance in the activity's own text views. onCreate starts navigation, binds the
 * widgets, reads option flags from the launch extras, applies them to the map view and registers a
 * listener whose onNaviInfoUpdated formats SDK values through convertSec2Min and convertMeter2KM.
 * The shared flag Constant.ISNAV is set true on creation and false only when the user confirms
 * exit in the slide-up close panel. Activity lifecycle calls are forwarded to the map view, and
 * chat notifications from one package are spoken and shown as a banner.
 */
package com.ralterel.leting.lemap;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.ralterel.leting.common.Constant;
import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.ui.MainActivity;
import com.ralterel.leting.ui.VoiceRecognitionActivity;
import com.ralterel.leting.util.NotificationMonitor;
import com.letv.ralterel.cheji.R;

/**
 * 自定义导航界面：根据导航模块传递给应用的导航信息和触发事件，显示剩余时间、剩余距离等导航数据。
 */
public class NaviCustomActivity extends BaseActivity implements
        AMapNaviViewListener, View.OnClickListener {

    private AMapNaviView mAmapAMapNaviView;
    private AMapNaviListener mAmapNaviListener;
    /**
     * Option flags start at these defaults; processBundle can override them from the launch
     * extras, and setAmapNaviViewOptions copies them into the view options.
     */
    private boolean mDayNightFlag = false;
    private boolean mDeviationFlag = true;
    private boolean mJamFlag = true;
    private boolean mTrafficFlag = true;
    private boolean mCameraFlag = true;
    private boolean mScreenFlag = true;
    /**
     * Stays 0 unless the launch extras supply "theme", because processBundle reads it without a
     * fallback value.
     */
    private int mThemeStyle;
    private ImageView imic;
    private TextView retainTime;// 剩余时间
    private TextView retainDistance;// 剩余距离
    private RelativeLayout navData;
    private ImageView nav_back;
    private ImageView nav_close;
    /**
     * Confirmation panel for ending navigation; its visibility decides what the back key does.
     */
    private RelativeLayout closeLayout;
    private TextView yesText;
    private TextView noText;
    private TextView noticeText;
    private RelativeLayout yesLayout;
    private RelativeLayout noLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navicustom);
        initSpeechSynthesizer();
        AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
        TTSController.getInstance(this).startSpeaking();
        // initView must run before processBundle, because setAmapNaviViewOptions returns early
        // while the map view field is still null.
        initView(savedInstanceState);
        imic = (ImageView) findViewById(R.id.mic);
        retainTime = (TextView) findViewById(R.id.retaintime);
        retainTime.setTypeface(LeApplication.typeFace);
        retainDistance = (TextView) findViewById(R.id.retaindistance);
        retainDistance.setTypeface(LeApplication.typeFace);
        retainTime = (TextView) findViewById(R.id.retaintime);
        retainTime.setTypeface(LeApplication.typeFace);
        retainDistance = (TextView) findViewById(R.id.retaindistance);
        retainDistance.setTypeface(LeApplication.typeFace);
        nav_back = (ImageView) findViewById(R.id.nav_back);
        nav_close = (ImageView) findViewById(R.id.nav_close);
        closeLayout = (RelativeLayout) findViewById(R.id.closeLayout);
        yesLayout = (RelativeLayout) findViewById(R.id.yes);
        noLayout = (RelativeLayout) findViewById(R.id.no);
        yesText = (TextView) findViewById(R.id.yestext);
        noText = (TextView) findViewById(R.id.notext);
        noticeText = (TextView) findViewById(R.id.noticetext);
        yesText.setTypeface(LeApplication.typeFace);
        noText.setTypeface(LeApplication.typeFace);
        noticeText.setTypeface(LeApplication.typeFace);
        navData = (RelativeLayout) findViewById(R.id.navdata);
        navData.setOnClickListener(this);
        yesLayout.setOnClickListener(this);
        noLayout.setOnClickListener(this);
        nav_back.setOnClickListener(this);
        nav_close.setOnClickListener(this);
        imic.setOnClickListener(this);
        Constant.ISNAV = true;
        keyType = 1;
        Bundle bundle = getIntent().getExtras();
        processBundle(bundle);
        // Applied a second time so the view reflects the flags read from the extras; the call
        // inside initView used the field defaults.
        setAmapNaviViewOptions();
        // Registered after the TTS controller was registered in initSpeechSynthesizer;
        // getAMapNaviListener returns the same cached object that onDestroy later removes.
        AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
        System.out.println("testuser....creat");
    }

    @Override
    public void onClick(View v) {
        // Clicks from views not listed here are ignored; only the widgets wired in onCreate reach
        // this switch.
        switch (v.getId()) {
            case R.id.mic:
                VoiceRecognitionActivity.actionSearchRoute(this);
                break;
            case R.id.nav_back:
                // Opens the main screen without finishing this activity or stopping navigation, so
                // guidance keeps running.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_close:
                // The panel is made visible before the enter animation starts so the animation
                // plays on a shown view.
                closeLayout.setVisibility(View.VISIBLE);
                closeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.up_enter));
                break;
            // Confirmed exit: the shared flag is cleared and navigation stopped before finish, so
            // other screens see navigation as over.
            case R.id.yes:
                Intent mainintent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainintent);
                Constant.ISNAV = false;
                AMapNavi.getInstance(this).stopNavi();
                finish();
                break;
            case R.id.no:
                closeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.down_exit));
                closeLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Registers the shared TTS controller as a navigation listener, so it receives SDK events
     * alongside the listener from getAMapNaviListener.
     */
    public void initSpeechSynthesizer() {
        TTSController ttsManager = TTSController.getInstance(this);
        AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);
    }

    /**
     * 初始化AMapNaviView
     */
    private void initView(Bundle savedInstanceState) {
        mAmapAMapNaviView = (AMapNaviView) findViewById(R.id.customnavimap);
        // The Bundle is forwarded so the map view can restore its own saved state after
        // recreation.
        mAmapAMapNaviView.onCreate(savedInstanceState);
        mAmapAMapNaviView.setAMapNaviViewListener(this);
        setAmapNaviViewOptions();
    }

    /**
     * 设置AmapNaviView的相关配置项
     */
    private void setAmapNaviViewOptions() {
        if (mAmapAMapNaviView == null) {
            return;
        }
        AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
        viewOptions.setSettingMenuEnabled(true);
        viewOptions.setNaviNight(mDayNightFlag);
        viewOptions.setReCalculateRouteForYaw(mDeviationFlag);
        viewOptions.setReCalculateRouteForTrafficJam(mJamFlag);
        viewOptions.setTrafficInfoUpdateEnabled(mTrafficFlag);
        viewOptions.setCameraInfoUpdateEnabled(mCameraFlag);
        viewOptions.setScreenAlwaysBright(mScreenFlag);
        viewOptions.setNaviViewTopic(mThemeStyle);
        // The last setSettingMenuEnabled call wins, so the options object is applied with the
        // setting menu disabled.
        viewOptions.setSettingMenuEnabled(false);

        mAmapAMapNaviView.setViewOptions(viewOptions);
    }

    public void playText(String playText) {

    }

    /**
     * 导航监听器默认实现类
     */

    private AMapNaviListener getAMapNaviListener() {
        // Created lazily and cached, so registration in onCreate and removal in onDestroy use the
        // same instance.
        if (mAmapNaviListener == null) {
            mAmapNaviListener = new AMapNaviListener() {
                @Override
                public void onInitNaviFailure() {
                }

                @Override
                public void onInitNaviSuccess() {
                }

                @Override
                public void onStartNavi(int type) {

                }

                @Override
                public void onTrafficStatusUpdate() {

                }

                @Override
                public void onLocationChange(AMapNaviLocation location) {

                }

                @Override
                public void onGetNavigationText(int type, String text) {
                    playText(text);
                }

                @Override
                public void onGpsOpenStatus(boolean enabled) {

                }

                @Override
                public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
                    // Time and distance come from the SDK in seconds and meters and are formatted
                    // into Chinese text before display.
                    retainTime.setText(convertSec2Min(naviInfo.getPathRemainTime()));
                    retainDistance.setText(convertMeter2KM(naviInfo.getPathRemainDistance()));
                }

                @Override
                public void onNaviInfoUpdate(NaviInfo naviinfo) {

                }

                @Override
                public void onCalculateRouteSuccess() {
                    // Event messages below go to playText, which returns without doing anything.
                    String calculateResult = ("路径计算就绪");
                    playText(calculateResult);
                }

                @Override
                public void onCalculateRouteFailure(int errorInfo) {
                    playText("路径计算失败，请检查网络或输入参数");
                }

                @Override
                public void onReCalculateRouteForYaw() {
                    playText("您已偏航");
                }

                @Override
                public void onReCalculateRouteForTrafficJam() {
                    playText("前方路线拥堵，路线重新规划");
                }

                @Override
                public void onArrivedWayPoint(int wayID) {

                }

                @Override
                public void onArriveDestination() {
                    playText("到达目的地");
                }

                @Override
                public void onEndEmulatorNavi() {
                    playText("导航结束");
                }
            };
        }
        return mAmapNaviListener;
    }

    /**
     * Integer division truncates: 59 seconds gives 0, so the text is "0分钟". Under one hour only
     * minutes are shown; 3725 seconds gives nTime 62, then nHour 1 and 62 % 60 = 2, producing
     * "1小时2分钟".
     */
    private String convertSec2Min(int sec) {
        String time;
        int nTime;
        if ((nTime = (sec / 60)) < 60) {
            time = nTime + "分钟";
        } else {
            int nHour;
            time = ((nHour = nTime / 60) + "小时") + nTime % 60 + "分钟";
        }
        return time;
    }

    private String convertMeter2KM(int distance) {
        // Rounds to one decimal kilometre by rounding hundreds of meters: 12345 gives 123.45,
        // rounded to 123, then 12.3, so "12.3公里". A whole number still shows ".0", for example
        // 2000 becomes "2.0公里", and 50 meters rounds up to "0.1公里".
        double dis = Math.round(distance / 100.0) / 10.0;
        String strKM = dis + "公里";
        return strKM;
    }

    @Override
    public void onNaviCancel() {
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (closeLayout.getVisibility() == View.VISIBLE) {
            closeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.down_exit));
            closeLayout.setVisibility(View.GONE);
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onNaviSetting() {
        // The current option values are packed under the same keys that processBundle reads.
        Bundle bundle = new Bundle();
        bundle.putInt("theme", mThemeStyle);
        bundle.putBoolean("daynightmode", mDayNightFlag);
        bundle.putBoolean("deviationrecalculation", mDeviationFlag);
        bundle.putBoolean("jamrecalculation", mJamFlag);
        bundle.putBoolean("trafficbroadcast", mTrafficFlag);
        bundle.putBoolean("camerabroadcast", mCameraFlag);
        bundle.putBoolean("screenon", mScreenFlag);
    }

    @Override
    public void onNaviMapMode(int arg0) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    private void processBundle(Bundle bundle) {
        // With no extras every flag keeps its current value; boolean keys fall back to the field
        // value, while theme does not.
        if (bundle != null) {
            mDayNightFlag = bundle.getBoolean("daynightmode", mDayNightFlag);
            mDeviationFlag = bundle.getBoolean("deviationrecalculation", mDeviationFlag);
            mJamFlag = bundle.getBoolean("jamrecalculation", mJamFlag);
            mTrafficFlag = bundle.getBoolean("trafficbroadcast", mTrafficFlag);
            mCameraFlag = bundle.getBoolean("camerabroadcast", mCameraFlag);
            mScreenFlag = bundle.getBoolean("screenon", mScreenFlag);
            mThemeStyle = bundle.getInt("theme");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so later getIntent() calls return it; the extras are read by
        // processBundle only from onCreate.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view add its own state to the bundle that initView later passes back to
        // onCreate.
        mAmapAMapNaviView.onSaveInstanceState(outState);
    }

    /**
     * 恢复导航地图View
     */
    @Override
    public void onResume() {
        super.onResume();
        // super runs first, then the map view resumes, the reverse of the order in onPause.
        mAmapAMapNaviView.onResume();
    }

    /**
     * 暂停导航地图View
     */
    @Override
    public void onPause() {
        // The map view is paused before the activity's own pause handling.
        mAmapAMapNaviView.onPause();
        super.onPause();
    }

    /**
     * 销毁导航地图View并移除导航监听
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener set in onCreate is removed here, after the view is destroyed.
        mAmapAMapNaviView.onDestroy();
        // getAMapNaviListener returns the cached instance here, so the removed object is the one
        // registered in onCreate; it would create a new one only if none existed.
        AMapNavi.getInstance(this).removeAMapNaviListener(getAMapNaviListener());
    }

    @Override
    public void onLockMap(boolean isLock) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showCreateNotification() {
        // Acts only when NotificationMonitor holds a posted notification from one specific
        // package, compared after trimming its name.
        if (NotificationMonitor.mPostedNotification != null &&
                "com.tencent.mm".equals(NotificationMonitor.mPostedNotification.getPackageName().trim())) {
            String result = NotificationMonitor.mPostedNotification.getNotification().extras.getString(android.app.Notification.EXTRA_TITLE);
            // Concatenating with "" turns the CharSequence into a String, so missing text becomes
            // the literal "null" before dealMessage sees it. The banner text is the title, a
            // colon, the processed body and two line breaks.
            result += ":" +dealMessage(NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT)+"") + "\n\n";
            // Only the processed body is spoken, not the title, as a one-element array.
            ttsHandlerController.startSpeak(new String[]{dealMessage(NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT)+"")});
            // Banner settings: 700 ms animation, shown for 8000 ms, 200 pixels high, up to five
            // centred lines of white text on a translucent dark background.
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

            // The banner is attached to the container R.id.mLyout; its click listener does
            // nothing, so tapping the banner has no effect.
            NiftyNotificationView.build(this, result,
                    Effects.slideIn, R.id.mLyout, cfg)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

        }
    }
}
