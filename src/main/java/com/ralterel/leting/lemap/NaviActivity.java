/*
 * Shows a map that follows the device's location, and lets the user pick a driving destination in
 * one of several ways: typed keywords with input tips, saved history entries, home and work
 * shortcuts, or a nearby search passed in through an intent extra. Each location fix updates
 * `myAddr` ("address,lat,lng") and `city`. Searches are scoped to `city`. Every hand-off to
 * `RoutePlanActivity` is skipped while `myAddr` is still null. Keyword and nearby searches run
 * asynchronously through `PoiSearch` and come back in `onPoiSearched`. In normal mode that
 * callback opens route planning for the first hit; in nearby mode it lists the hits in a popup.
 * History lives in shared preferences as semicolon-separated "name,lat,lng" entries. A separate
 * path computes a driving route to home or work and speaks the estimated time from mp3 clips.
 */
package com.ralterel.leting.lemap;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ralterel.leting.common.Constant;
import com.ralterel.leting.lemap.adapter.HistoryAdapter;
import com.ralterel.leting.lemap.adapter.SearchPoiAdapter;
import com.ralterel.leting.lemap.entity.SearchPoi;
import com.ralterel.leting.lemap.utils.SpUtils;
import com.ralterel.leting.lemap.utils.ToastUtil;
import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.ui.MainActivity;
import com.ralterel.leting.ui.VoiceRecognitionActivity;
import com.ralterel.leting.util.DensityUtils;
import com.ralterel.leting.util.LogUtil;
import com.ralterel.leting.util.MP3Utils;
import com.ralterel.leting.util.NotificationMonitor;
import com.letv.ralterel.cheji.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements `LocationSource` so the map calls `activate` and `deactivate` to start and stop
 * positioning, and `AMapLocationListener` so fixes from the location proxy arrive in
 * `onLocationChanged`.
 */
public class NaviActivity extends BaseActivity implements LocationSource, AMapLocationListener, PoiSearch.OnPoiSearchListener, View.OnClickListener {
    private AMap aMap;
    private MapView mapView;
    /**
     * Animated marker built from six frame images; each location fix moves it to the new position.
     */
    private Marker marker;
    private LocationManagerProxy mAMapLocationManager;
    private LocationSource.OnLocationChangedListener mListener;
    private LinearLayout worklyt;
    private LinearLayout homelyt;
    private View parent;

    /**
     * Nearby-search keyword from the "search_around" extra. When non-empty it turns on nearby
     * mode, becomes the search term on the first fix, and also forms the popup title.
     */
    String around;

    /**
     * Shared list behind both the suggestion dropdown and the nearby popup. It is replaced by a
     * new list on each tips or nearby result, and item click handlers index into it by position,
     * so it must match what the adapter shows.
     */
    List<SearchPoi> mPoiList;

    private ImageView mic;
    private ImageView iv_back;
    private ImageView iv_home;
    private ImageView iv_work;
    private TextView tv_home;
    private TextView tv_work;
    private TextView tv_title;
    private TextView tv_close_pop;
    private ImageView traffic;
    private RelativeLayout nav_search;
    private AMapNavi mAmapNavi;
    private AMapNaviListener mAmapNaviListener;
    private ArrayList<String> mp3List;

    /**
     * History entries parsed from preferences, newest first.
     */
    List<SearchPoi> mHisList = new ArrayList<>();

    /**
     * Default search city. Each location fix overwrites it, and both input tips and city-wide POI
     * searches use it.
     */
    String city = "北京";

    /**
     * Request codes that `onActivityResult` uses to tell an address-setting return (reload home
     * and work) from a route-planning return (reload history).
     */
    private static final int REQUEST_CODE_SET_ADDR = 1;
    private static final int REQUEST_CODE_ROUTE_PLAN = 2;
    private Context mContext = null;
    private ProgressDialog progDialog = null;// 进度条

    /////////////////搜索部分
    private int currentPage = 0;
    /**
     * Current POI query, rebuilt on every `doSearchQuery` call.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    /**
     * One-element start and end lists handed to `calculateDriveRoute`; `initStartPoint` and
     * `initEndPoint` clear and refill them before each calculation.
     */
    private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();

    private PopupWindow popupWindow;
    private ListView lv_poi;
    private AutoCompleteTextView keyWordsView = null;
    private SearchPoiAdapter sugAdapter = null;
    private HistoryAdapter hisAdapter = null;
    private ListView mHisListView = null;
    /**
     * Origin as "address,lat,lng", set from each location fix. While it is null, every
     * route-planning hand-off is silently skipped.
     */
    String myAddr = null;
    /**
     * Destination string in the same "name,lat,lng" form, except after `getEndAddressDetail`,
     * which overwrites it with the name alone.
     */
    String enAddr = null;

    /**
     * Home and work destinations loaded from preferences. Null means not set yet, which switches
     * the shortcut's icon, background and click behaviour.
     */
    String homeAddr = null;
    String workAddr = null;

    private static final int MSG_SEARCH_AROUND = 1;
    /**
     * Rounded estimate parts filled by `speakTime`. They are fields, so a value left by an earlier
     * call stays in place until overwritten.
     */
    private int hours = 0;
    private int minutes = 0;
    Boolean hasLocation = false;
    /**
     * On `MSG_SEARCH_AROUND`, builds a fresh suggestion adapter over the current `mPoiList` and
     * attaches it to the input box.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEARCH_AROUND:
                    sugAdapter = new SearchPoiAdapter(mPoiList,
                            getApplicationContext(), false);
                    keyWordsView.setAdapter(sugAdapter);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Nearby mode, turned on in `onCreate` when the "search_around" extra is non-empty.
     */
    private Boolean isSearchAround = false;

    /**
     * Makes sure the nearby search runs only on the first location fix and not on every later
     * update.
     */
    private Boolean isFirstLocation = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        // Root view that anchors the nearby-results popup.
        parent = findViewById(R.id.activity_navi);
        mContext = this;
        // Runs after `mContext` is assigned because it reads preferences through it, and before
        // `hisAdapter` is built so the list starts filled.
        initHistoryData();

        keyWordsView = (AutoCompleteTextView) findViewById(R.id.searchkey_atv);
        mapView = (MapView) findViewById(R.id.map);
        // The `MapView` must receive `onCreate` before `init()` asks it for the map.
        mapView.onCreate(savedInstanceState);

        init();
        nav_search = (RelativeLayout) findViewById(R.id.nav_search);
        mHisListView = (ListView) findViewById(R.id.history_lv);
        worklyt = (LinearLayout) findViewById(R.id.lyt_work);
        homelyt = (LinearLayout) findViewById(R.id.lyt_home);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_work = (ImageView) findViewById(R.id.iv_work);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_work = (TextView) findViewById(R.id.tv_work);
        tv_title = (TextView) findViewById(R.id.tvTitle);
        tv_title.setText("导航");
        tv_title.setTypeface(LeApplication.typeFace);
        tv_home.setTypeface(LeApplication.typeFace);
        tv_work.setTypeface(LeApplication.typeFace);
        keyWordsView.setTypeface(LeApplication.typeFace);


        // Needs the home and work icons and layouts found above, because it sets their
        // backgrounds.
        initHomeAndWorkAddrs();

        homelyt.setOnClickListener(NaviActivity.this);
        worklyt.setOnClickListener(NaviActivity.this);

        mic = (ImageView) findViewById(R.id.mic);
        mic.setOnClickListener(NaviActivity.this);
        iv_back = (ImageView) findViewById(R.id.ivBack);
        iv_back.setOnClickListener(this);

        traffic = (ImageView) findViewById(R.id.Traffic);
        traffic.setOnClickListener(NaviActivity.this);

        hisAdapter = new HistoryAdapter(mHisList, mContext);
        mHisListView.setAdapter(hisAdapter);
        mHisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the tapped history entry back into the "name,lat,lng" destination form
                // that `RoutePlanActivity` receives.
                String enAddr = mHisList.get(position).getAddrname()+","+ mHisList.get(position).getLatitude() + ","+ mHisList.get(position).getLongitude() ;
                if (myAddr !=null) {
                    // Only opens route planning once a fix has set `myAddr`; before that the tap
                    // does nothing. This activity then closes.
                    RoutePlanActivity.actionSearchRoute(NaviActivity.this,myAddr ,enAddr,REQUEST_CODE_ROUTE_PLAN);
                    NaviActivity.this.finish();
                }
            }
        });


        // Drop-down width is the screen width minus 32 dp.
        keyWordsView.setDropDownWidth(DensityUtils.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 32.0f));
        sugAdapter = new SearchPoiAdapter(mPoiList, getApplicationContext(), false);
        keyWordsView.setAdapter(sugAdapter);
        keyWordsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                // Tips are requested only for text longer than one character. For example, "a"
                // sends nothing and "ab" sends a request, so one-letter input leaves the old
                // suggestions in place.
                if(charSequence.toString()!=null&&charSequence.toString().length()>1)
                startSearchResult(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        keyWordsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Suggestions carry only name and district, so choosing one runs a full POI search
                // by name to get coordinates. In normal mode that search ends in route planning
                // for the first hit.
                doSearchQuery(mPoiList.get(position).getAddrname());
                keyWordsView.setText("");


                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard after a pick; because it toggles, the result depends
                // on whether the keyboard is showing at that moment.
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        Intent intent = getIntent();
        // A "searchresult" extra pre-fills the box. Setting the text fires the watcher above, so a
        // value longer than one character also requests input tips.
        String arrival = intent.getStringExtra("searchresult");
        around = intent.getStringExtra("search_around");

        if (arrival != null && !"".equals(arrival)) {

            keyWordsView.setText(arrival);

        }
        if(around!=null&&!"".equals(around)){
            // Only records the mode here; the search itself waits until `onLocationChanged` has a
            // first fix to centre it on.
            isSearchAround = true;
        }

        keyType = 1;
    }




    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(String keyWord) {
        // Nearby mode sends nothing before the first fix, so no dialog waits for an answer.
        if (!isSearchAround || lp != null)
            showProgressDialog();// 显示进度框
        // Every new search starts again from the first result page.
        currentPage = 0;
        if(isSearchAround){
            currentPage = 0;
            // Nearby mode puts the keyword in the second `Query` argument and leaves the first
            // empty. The city-wide branch below does the reverse.
            query = new PoiSearch.Query("",keyWord,
                    city);
            // At most 10 results come back, so the nearby popup lists up to ten places.
            query.setPageSize(10);// 设置每页最多返回多少条poiitem
            query.setPageNum(currentPage);// 设置查第一页
            query.setLimitDiscount(false);
            query.setLimitGroupbuy(false);

                // lp is set only on the first location fix in nearby mode. Before that no request
                // is sent and no dialog shown, so onPoiSearched is not called.
                if(lp!=null){
                    poiSearch = new PoiSearch(this, query);
                    poiSearch.setOnPoiSearchListener(this);
                    // Limits results to a 2000 m radius around the first fix stored in `lp`.
                    poiSearch.setBound(new PoiSearch.SearchBound(lp,
                            2000, true));
                    poiSearch.searchPOIAsyn();
                }


        }else {
            // City-wide keyword search. Its result goes to `onPoiSearched`, which in this mode
            // picks the first hit as the destination.
            query = new PoiSearch.Query(keyWord, "",
                    city);
            query.setPageSize(10);// 设置每页最多返回多少条poiitem
            query.setPageNum(currentPage);// 设置查第一页
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }

    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // One dialog instance is reused across searches. It cannot be cancelled, so it stays up
        // until `onPoiSearched` dismisses it.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在搜索:\n");
        progDialog.show();
    }

    /**
     * 输入提示
     */
    public void startSearchResult(String str) {
        // Surrounding spaces are trimmed before the tips request; the length check in the watcher
        // ran on the untrimmed text.
        String newText = str.trim();

        Inputtips inputTips = new Inputtips(mContext, new Inputtips.InputtipsListener() {

            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode) {
                // Only result code 0 updates the list; any other code leaves the previous
                // suggestions showing.
                if (rCode ==0) { // 正确返回
                    // A new list replaces `mPoiList`, so item clicks in the dropdown index into
                    // these tips. Entries get name and district only, no coordinates.
                    mPoiList = new ArrayList<SearchPoi>();
                    mPoiList.clear();
                    for (int i = 0; i < tipList.size(); i++) {

                        SearchPoi poi = new SearchPoi();
                        poi.setAddrname(tipList.get(i).getName());
                        poi.setDistrict(tipList.get(i).getDistrict());

                        mPoiList.add(poi);
                    }
                    // Updates the existing adapter in place rather than building a new one.
                    sugAdapter.setmList(mPoiList);
                    sugAdapter.notifyDataSetChanged();

                }
            }
        });
        try {
            // A failed request is only printed; the dropdown keeps whatever it showed before.
            inputTips.requestInputtips(newText, city);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }


    private void initHomeAndWorkAddrs(){
        // Called from `onCreate` and again after the address-setting screen returns, so the
        // shortcuts reflect a newly saved address.
        homeAddr = SpUtils.getInstance(mContext).getString(Constant.SpConstant.HOME_ADDR, null);
        if (homeAddr == null) {
            iv_home.setBackgroundResource(R.mipmap.ic_add);

            homelyt.setBackgroundResource(R.drawable.item_unselect_selector);
        } else {
            iv_home.setBackgroundResource(R.mipmap.map_ic_coordinates_select);
            homelyt.setBackgroundResource(R.drawable.item_select_selector);

        }

        workAddr = SpUtils.getInstance(mContext).getString(Constant.SpConstant.WORK_ADDR, null);
        if (workAddr == null) {
            iv_work.setBackgroundResource(R.mipmap.ic_add);
            worklyt.setBackgroundResource(R.drawable.item_unselect_selector);

        } else {
            iv_work.setBackgroundResource(R.mipmap.map_ic_coordinates_select);
            worklyt.setBackgroundResource(R.drawable.item_select_selector);
        }

    }


    /**
     * 驾车路线规划
     */
    private void calculateDriverRoute(){

        // Plans a single start-to-end driving route with the fastest-time strategy. The boolean
        // result is not acted on, and the outcome is reported through the navigation listener
        // callbacks.
        if (mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, AMapNavi.DrivingFastestTime)) {
        }

    }

    /**
     * Navigation points rebuilt by `initStartPoint` and `initEndPoint`; `enLatitude` and
     * `enLongitude` are filled by `getEndAddressDetail`.
     */
    private NaviLatLng mStartPoint = new NaviLatLng();
    private NaviLatLng mEndPoint = new NaviLatLng();
    private double enLatitude;//结束地点的纬度
    private double enLongitude;//结束地点的经度

    AMapNaviPath naviPath = null;

    /**
     * 提供给请求导航的监听事件
     */
    private AMapNaviListener getAMapNaviListener() {
        // The listener is created once and the same instance is returned on every later call.
        if (mAmapNaviListener == null) {
            mAmapNaviListener = new AMapNaviListener() {

                /**
                 * 算路成功后播报预计用时
                 */
                @Override
                public void onCalculateRouteSuccess() {
                    // Reads the planned path's total time, converts it with
                    // `DensityUtils.convertSec2MinSp`, and passes the text to `speakTime`. That
                    // method accepts either "h:m" or a bare minute count.
                    naviPath = mAmapNavi.getNaviPath();
                    String time = DensityUtils.convertSec2MinSp(naviPath.getAllTime());

                    speakTime(time);

                }
                @Override
                public void onCalculateRouteFailure(int arg0) {
                    // Route planning failure is only reported with a toast.
                    ToastUtil.show(mContext, "路径规划出错");
                }
                @Override
                public void onEndEmulatorNavi() {

                }


                @Override
                public void onGetNavigationText(int type, String text) {

                }

                @Override
                public void onInitNaviFailure() {
                }

                @Override
                public void onInitNaviSuccess() {
                }

                /**
                 * GPS位置更新回调
                 * @param location 为当前GPS位置
                 */
                @Override
                public void onLocationChange(AMapNaviLocation location) {
                }

                @Override
                public void onArrivedWayPoint(int wayID){
                }

                /**
                 * 开始导航回调
                 */
                @Override
                public void onStartNavi(int naviMode) {
                }
                /**
                 * 到达目的地回调函数
                 */
                @Override
                public void onArriveDestination() {
                }

                /**
                 * 偏航后回调函数
                 */
                @Override
                public void onReCalculateRouteForYaw() {

                }

                /**
                 * 拥堵后回调函数
                 */
                @Override
                public void onReCalculateRouteForTrafficJam() {
                }

                @Override
                public void onTrafficStatusUpdate() {

                }

                /**
                 * GPS开关状态回调函数
                 */
                @Override
                public void onGpsOpenStatus(boolean enabled) {
                }



                @Override
                public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {

                }

                @Override
                public void onNaviInfoUpdate(NaviInfo naviinfo) {

                }
            };
        }
        return mAmapNaviListener;
    }

    /**
     * Turns a time string into a sequence of hour and minute mp3 clips and plays them.
     */
    private void speakTime(String time){
        MP3Utils mp3Utils = MP3Utils.getInstance(getApplicationContext());
        int min = 0;
        int est_hour = 0;


        if(time.contains(":")){
            // A limit of 2 splits only at the first colon, so "1:47" gives "1" and "47". A
            // non-numeric part makes `parseInt` throw.
            String []estimate = time.split(":",2);

            est_hour = Integer.parseInt(estimate[0]);
            min = Integer.parseInt(estimate[1]);
            hours= est_hour;


            // Minutes up to 9 are kept exactly, and larger values are rounded to a multiple of
            // ten. Above 55 the value rolls into the next hour; for example "1:47" gives hours=1, minutes=50
            // and "1:58" gives hours=2, minutes=0.
            if(min<=9)
            {
                minutes = min;
            }else if(min>9&&min<=15)
            {
                minutes = 10;
            }else if(min>15&&min<=25)
            {
                minutes = 20;
            }else if(min>25&&min<=35)
            {
                minutes = 30;
            }else if(min>35&&min<=45)
            {
                minutes = 40;
            }else if(min>45&&min<=55)
            {
                minutes = 50;
            }else if(min>55)
            {
                hours++;
                minutes = 0;
            }

        }else{
            // This branch does not assign hours, so the hour clip comes from whatever hours already holds,
            // plus one if the minutes exceed 55.
            min = Integer.parseInt(time);

            if(min<=9)
            {
                minutes = min;
            }else if(min>9&&min<=15)
            {
                minutes = 10;
            }else if(min>15&&min<=25)
            {
                minutes = 20;
            }else if(min>25&&min<=35)
            {
                minutes = 30;
            }else if(min>35&&min<=45)
            {
                minutes = 40;
            }else if(min>45&&min<=55)
            {
                minutes = 50;
            }else if(min>55)
            {
                hours++;
                minutes = 0;
            }
        }

        // Clips are played only when the hour count is 9 or less. Zero parts are left out: "1:47"
        // queues hour_1 and min_50, while "0:05" queues only min_5. The clips are appended to
        // `mp3List`, which `estimated` starts with a greeting clip.
        if(hours<=9) {

            if(hours>0){
                mp3List.add("hour_" + hours + ".mp3");
            }

            if(minutes>0){
                mp3List.add("min_" + minutes + ".mp3");
            }

            LogUtil.i("timeceshi",hours+"---"+minutes);

            mp3Utils.playMp3(mp3List);
        }

    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The map is obtained and configured only once, with traffic shown and then the location
        // layer set up.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMapType(1);
            aMap.setTrafficEnabled(true);
            setUpMap();
        }

        // Takes the shared `AMapNavi` instance used by `calculateDriverRoute`.
        mAmapNavi = AMapNavi.getInstance(this);

    }


    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Six frames that the marker cycles through as an animation.
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.point1));
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.point2));
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.point3));
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.point4));
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.point5));
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.point6));
        // Centre-anchored marker so its middle sits exactly on the fix.
        marker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f).icons(giflist).period(50));

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(180);
        // Registering this activity as the location source, then enabling the location layer two
        // lines below, is what makes the map call `activate()` and start positioning.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式


    }

    /**
     * 初始化历史搜索数据
     */
    private void initHistoryData() {

        // 获取sp，解析数据
        String result = SpUtils.getInstance(mContext).getString(Constant.SpConstant.HISTORY_SEARCHKEY, null);
        // Nothing is loaded when no history has been saved yet.
        if (result != null) {
            String[] array = result.split(";");
            mHisList.clear();
            // Walks the stored entries backwards, because `saveHistorySearch` appends the newest
            // last and the list should show the newest first.
            for (int i = array.length - 1; i >= 0; i--) {
                String[] items = null;
                // Each entry must have at least three comma-separated parts (name, latitude,
                // longitude); fewer makes the indexing below throw.
                items =  array[i].split(",");

                SearchPoi poi = new SearchPoi();
                poi.setAddrname(items[0]);
                poi.setLatitude(items[1]);
                poi.setLongitude(items[2]);
                mHisList.add(poi);
            }


            // When more than 15 entries exist, preferences are rewritten with only the 15 newest.
            // `mHisList` still holds them all during this load.
            if(mHisList.size()>15){
                String strs = "";
                // Goes from index 14 (the oldest kept) down to 0 (the newest), so the rewritten
                // string keeps oldest-first order. Only the last entry, the newest, has no
                // trailing semicolon. For example, 17 stored entries become 15 here and 15 on the
                // next load.
                for(int i=14;i>=0;i--){
                    String str = mHisList.get(i).getAddrname()+","+mHisList.get(i).getLatitude()+","+mHisList.get(i).getLongitude();
                    if(i==0){
                        strs = strs+str;
                    }else{
                        strs = strs+str+";";
                    }
                }

                SpUtils.getInstance(mContext).putString(Constant.SpConstant.HISTORY_SEARCHKEY, strs);
            }

        }
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
        // Stops location updates and releases the location proxy once the map is destroyed.
        deactivate();
    }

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
            case REQUEST_CODE_SET_ADDR:
                // Back from the address-setting screen: reloads home and work so icons and click
                // behaviour reflect the saved value.
                initHomeAndWorkAddrs();
                break;
            case REQUEST_CODE_ROUTE_PLAN:
                // Back from route planning: re-reads history, which may now hold the new
                // destination, and refreshes the list in place.
                initHistoryData();
                hisAdapter.setmList(mHisList);
                hisAdapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent reusing this activity can pre-fill the search box the same way `onCreate`
        // does.
        String arrival = intent.getStringExtra("searchresult");

        if (arrival != null && !"".equals(arrival)) {

            keyWordsView.setText(arrival);


        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mic:

                // Opens voice search and closes this screen.
                VoiceRecognitionActivity.actionSearchRoute(this);
                this.finish();

                break;
            case R.id.ivBack:

                onBackPressed();

                break;

            case R.id.Traffic:
                // Switches between the map and the search panel; exactly one of the two is visible
                // after each tap.
                if (mapView.getVisibility() == View.VISIBLE) {
                    nav_search.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.GONE);
                } else {
                    nav_search.setVisibility(View.GONE);
                    mapView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.lyt_home:
                // Unset address: opens the place picker tagged "home", whose result returns
                // through `REQUEST_CODE_SET_ADDR`.
                if (homeAddr==null) {
                    Intent homeIntent = new Intent(this, PoiSearchActivity.class);
                    homeIntent.putExtra(Constant.MsgConstant.MSG_ADDR, "home");
                    startActivityForResult(homeIntent, REQUEST_CODE_SET_ADDR);

                } else {

                    // The stored value is used directly as the destination, so it must already be
                    // in "name,lat,lng" form.
                    enAddr = SpUtils.getInstance(this).getString(Constant.SpConstant.HOME_ADDR, "");
                    if (myAddr !=null) {
                        RoutePlanActivity.actionSearchRoute(this, myAddr, enAddr, REQUEST_CODE_ROUTE_PLAN);
                        this.finish();
                    }
                }
                break;

            case R.id.lyt_work:
                if (workAddr==null) {
                    Intent workIntent = new Intent(this, PoiSearchActivity.class);
                    workIntent.putExtra(Constant.MsgConstant.MSG_ADDR, "work");
                    startActivityForResult(workIntent, REQUEST_CODE_SET_ADDR);

                } else {

                    enAddr = SpUtils.getInstance(this).getString(Constant.SpConstant.WORK_ADDR, "");

                    if (myAddr !=null) {
                        RoutePlanActivity.actionSearchRoute(this, myAddr, enAddr, REQUEST_CODE_ROUTE_PLAN);
                        this.finish();
                    }
                }
                break;

            // The close button in the nearby popup, wired to this handler in `initPopWindow`.
            case R.id.btn_close:
                popupWindow.dismiss();
                break;

            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {

        // Back first hides the map and shows the search panel; only a back press from the search
        // panel returns to `MainActivity` and closes this screen.
        if (mapView.getVisibility() == View.VISIBLE) {

            nav_search.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Centre of the nearby search, set only on the first fix in nearby mode; while it is null,
     * `doSearchQuery` sends no nearby request.
     */
    private LatLonPoint lp = null;
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are used only while the map's listener is attached. After `deactivate` clears it,
        // the failure toast shows instead, as it does for a null location.
        if (mListener != null && amapLocation != null) {
            Double geoLat = amapLocation.getLatitude();
            Double geoLng = amapLocation.getLongitude();
            String cityCode = "";
            String desc = "";
            Bundle locBundle = amapLocation.getExtras();
            if (locBundle != null) {
                cityCode = locBundle.getString("citycode");
                desc = locBundle.getString("desc");
            }
            String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
                    + "\n精    度    :" + amapLocation.getAccuracy() + "米"
                    + "\n定位方式:" + amapLocation.getProvider() + "\n定位时间:"
                    + amapLocation.getTime()
                    + "\n城市编码:" + cityCode + "\n位置描述:" + desc + "\n省:"
                    + amapLocation.getProvince() + "\n市:" + amapLocation.getCity()
                    + "\n区(县):" + amapLocation.getDistrict() + "\n区域编码:" + amapLocation.getAdCode());

            // Origin in "address,lat,lng" form, later handed to route planning as the start.
            myAddr = amapLocation.getAddress()+","+geoLat+","+geoLng;
            // Later input tips and city-wide searches follow the device's current city.
            city = amapLocation.getCity();
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            marker.setPosition(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));

            // Turns the location dot to match the camera's bearing.
            float a = aMap.getCameraPosition().bearing;
            aMap.setMyLocationRotateAngle(a);// 设置小蓝点旋转角度

            // In nearby mode the first fix stores the search centre and runs the search once;
            // `isFirstLocation` blocks later fixes from repeating it.
            if(isFirstLocation&&isSearchAround){
                lp = new LatLonPoint(geoLat,geoLng);
                doSearchQuery(around);
                isFirstLocation = false;

            }

        } else {
            ToastUtil.show(mContext, "定位失败！");
        }

    }

    /**
     * Picks a commute target by the hour of day: before 12 it routes from the current position to
     * work, from 12 on to home. For example, 09 chooses work and 18 chooses home. Nothing happens
     * if that address is unset.
     */
    private void estimated(AMapLocation amapLocation) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String currentdate = sdf.format(System.currentTimeMillis());

        // A fresh clip list that starts with a greeting clip; `speakTime` later appends the time
        // clips after route planning succeeds.
        mp3List = new ArrayList<>();
        if (Integer.parseInt(currentdate) < 12) {

            if (workAddr != null && !"".equals(workAddr)) {
                mp3List.add("worktime.mp3");
                initStartPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                // This must come before initEndPoint, which builds the end point from the
                // enLatitude and enLongitude fields rather than from its arguments.
                getEndAddressDetail(workAddr);
                initEndPoint(enLatitude, enLongitude);
                calculateDriverRoute();
            }

        } else {

            if (homeAddr != null && !"".equals(homeAddr)) {
                mp3List.add("hometime.mp3");
                initStartPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                getEndAddressDetail(homeAddr);
                initEndPoint(enLatitude, enLongitude);
                calculateDriverRoute();
            }
        }
    }

    private void initStartPoint(double stLatitude,double stLongitude) {
        // Replaces any earlier start so the route always has exactly one origin.
        mStartPoint = new NaviLatLng(stLatitude,stLongitude);
        mStartPoints.clear();
        mStartPoints.add(mStartPoint);
    }

    private void initEndPoint(double stLatitude,double stLongitude) {
        mEndPoint = new NaviLatLng(enLatitude, enLongitude);
        mEndPoints.clear();
        mEndPoints.add(mEndPoint);
    }

    private void getEndAddressDetail(String str) {
        // The stored string must hold name, latitude and longitude separated by commas. The length
        // check does not protect the indexes 1 and 2 below, so fewer parts throw.
        String[] enStrs = str.split(",");
        if (enStrs.length > 0) {
            // Sets `enAddr` to the bare name and the coordinate fields to the parsed numbers,
            // which `initEndPoint` then reads.
            enAddr = enStrs[0];
            enLatitude = Double.parseDouble(enStrs[1]);
            enLongitude = Double.parseDouble(enStrs[2]);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Called by the map once the location layer is enabled. The null check means updates are
        // requested only once, until `deactivate` clears the manager.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 网络定位，间隔2000毫秒，距离间隔10米
            mAMapLocationManager.requestLocationData(
                    LocationProviderProxy.AMapNetwork, 2000, 10, this);

        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clears the map listener, stops updates and destroys the proxy. A second call finds the
        // manager null and only clears the listener.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }



    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The dialog is dismissed first, whatever the result code.
        dismissProgressDialog();// 隐藏对话框
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Only the first page is read, which holds at most 10 items.
                List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                if(poiItems!=null&&poiItems.size()>0){
                    if(isSearchAround){
                        // Nearby mode builds a new list that includes coordinates, so a pick in
                        // the popup can go straight to route planning.
                        mPoiList = new ArrayList<SearchPoi>();
                        mPoiList.clear();
                        for(int i=0;i<poiItems.size();i++){

                            SearchPoi poi = new SearchPoi();
                            poi.setAddrname(poiItems.get(i).getTitle());
                            poi.setDistrict("");
                            poi.setLatitude(poiItems.get(i).getLatLonPoint().getLatitude()+"");
                            poi.setLongitude(poiItems.get(i).getLatLonPoint().getLongitude()+"");
                            mPoiList.add(poi);
                        }
                        initPopWindow();



                    }else {

                        // Normal mode takes the first hit as the destination and stores it in
                        // history. The history save happens even when there is no fix yet, in
                        // which case route planning is not opened.
                        enAddr = poiItems.get(0).getTitle()+","+poiItems.get(0).getLatLonPoint().getLatitude()+","+poiItems.get(0).getLatLonPoint().getLongitude();
                        //把查询历史位置保存
                        saveHistorySearch();
                        if (myAddr !=null) {
                            RoutePlanActivity.actionSearchRoute(this, myAddr,enAddr,REQUEST_CODE_ROUTE_PLAN);
                            this.finish();

                        }
                    }
                }else{
                    ToastUtil.show(mContext, R.string.no_result);
                }
            }
        } else if (rCode ==27) {
            ToastUtil.show(mContext, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.show(mContext, R.string.error_key);
        } else {
            ToastUtil.show(mContext,getString(R.string.error_other) + rCode);
        }

    }


    /**
     * Builds and shows a full-screen popup that lists the nearby results in `mPoiList`, titled
     * with the nearby keyword. A new popup is created on each call.
     */
    private void initPopWindow() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popwindow_music_list, null);


        // 创建全屏的PopupWindow
        popupWindow = new PopupWindow(findViewById(R.id.rly_popwindow),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        // 设置我们要显示的view为一个popupwindow
        popupWindow.setContentView(contentView);

        tv_close_pop = (TextView) contentView.findViewById(R.id.btn_close);
        tv_close_pop.setOnClickListener(this);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvTitle.setText("附近的"+around);
        tv_close_pop.setTypeface(LeApplication.typeFace);
        tvTitle.setTypeface(LeApplication.typeFace);


        lv_poi = (ListView) contentView.findViewById(R.id.music_lv);

        // The true flag selects the adapter's nearby-result layout, unlike the false used for the
        // suggestion dropdown.
        SearchPoiAdapter mSearchPoiAdapter = new SearchPoiAdapter(mPoiList,this,true);
        lv_poi.setAdapter(mSearchPoiAdapter);

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow.setFocusable(true);

        // A `ColorDrawable` with color 0 is fully transparent, so the popup adds no background of
        // its own.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.popWindow_animation);

        // 设置PopupWindow显示的位置
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        lv_poi.setOnItemClickListener(clickListener);
    }


    /**
     * Handles a tap on a nearby result: builds the "name,lat,lng" destination, opens route
     * planning if a fix exists, and dismisses the popup either way.
     */
    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            enAddr = mPoiList.get(position).getAddrname()+","+mPoiList.get(position).getLatitude()+","+mPoiList.get(position).getLongitude();

            if (myAddr !=null) {
                RoutePlanActivity.actionSearchRoute(NaviActivity.this, myAddr,enAddr,REQUEST_CODE_ROUTE_PLAN);
                NaviActivity.this.finish();

            }
            popupWindow.dismiss();

        }
    };

    /**
     * 历史搜索保存
     */
    private void saveHistorySearch() {
        // Appends the destination to the stored history, newest last, which `initHistoryData`
        // reverses when loading.
        String res = SpUtils.getInstance(mContext).getString(Constant.SpConstant.HISTORY_SEARCHKEY, null);
        if (res == null) {
            res = enAddr;
        } else {

            // Duplicates are detected by a substring check on the whole stored string rather than
            // by comparing whole entries.
            if (!res.contains(enAddr))
                res = res+";"+enAddr;
        }
        SpUtils.getInstance(mContext).putString(Constant.SpConstant.HISTORY_SEARCHKEY, res);
    }

    /**
     * 隐藏进度框
     */
    private void dismissProgressDialog() {
        // Does nothing when no search has shown a dialog yet.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }
    /**
     * Notification hook: when the notification last captured by `NotificationMonitor` comes from
     * one specific app package, it speaks the message text through `ttsHandlerController` and
     * shows a slide-in banner. The banner reads title, colon, text, uses a 700 ms animation and is
     * displayed for 8000 ms. Text for both speech and banner passes through `dealMessage` first.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void showCreateNotification() {
        //通知语音
        if (NotificationMonitor.mPostedNotification != null && "com.tencent.mm".equals(NotificationMonitor.mPostedNotification.getPackageName().trim())) {
            //取出系统通知的信息
            String result = NotificationMonitor.mPostedNotification.getNotification().extras.getString(Notification.EXTRA_TITLE)+":"+dealMessage(""+NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT))+"\n\n";
            ttsHandlerController.startSpeak(new String[]{dealMessage(""+NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT))});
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
            NiftyNotificationView.build(this, result, Effects.slideIn,
                    R.id.mLyout, cfg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        }
    }
}
