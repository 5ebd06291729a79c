/*
 * Builds the data behind the offline-map screens from the AMap OfflineMapManager, once, on the
 * first getInstance call, and relays the manager's download callbacks. The private constructor
 * creates the manager with this object as its listener and then runs initOfflineMapData. That
 * method turns each province into a city entry and sorts entries into loaded, hot and current-city
 * slots. It also groups cities under an Integer key shared by mProvinceMap and mCityMap. Keys 0
 * and 1 hold two synthetic groups built from single-city provinces, and multi-city provinces
 * follow from 2. The getters return the internal collections themselves, so every caller sees and
 * can change the same shared state.
 */
package com.ralterel.leting.lemap.offline;

import android.content.Context;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.ralterel.leting.ui.LeApplication;
import com.letv.ralterel.cheji.R;
import com.letv.util.LetvLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AmapOfflineMapDataProvider implements OfflineMapManager.OfflineMapDownloadListener {
    private static final String TAG = "LetvAuto.Map.AmapOfflineMapDataProvider";

    /**
     * Created lazily by getInstance and never reset, so every caller shares one set of collections
     * that is built a single time.
     */
    private static AmapOfflineMapDataProvider mInstance = null;

    private OfflineMapManager mOfflineManager;

    private Context mAppContext;

    /**
     * Replaced in initOfflineMapData by the manager's list, which is then changed in place: two
     * synthetic groups go in at positions 0 and 1, and the single-city provinces are removed.
     */
    private List<OfflineMapProvince> mProvinceList = new ArrayList<>(); //记录全国所有省的数据

    /**
     * Keys are autoboxed Integer group indexes (0, 1, then 2 upward), so a lookup must pass an
     * Integer; each value is the city list of one group.
     */
    private HashMap<Object, List<OfflineMapCity>> mCityMap = new HashMap<Object, List<OfflineMapCity>>();

    /**
     * Values are the Integer keys used in mCityMap.
     */
    private HashMap<String, Object> mProvinceMap = new HashMap<String, Object>();//此map记录某省所对应的列表下标

    /**
     * Mixes entries built by provinceToCity with real city entries from the API.
     */
    private List<OfflineMapCity> mLoadedCityList = new ArrayList<OfflineMapCity>();//已下载地图列表

    private OfflineMapCity mCurrentCity = null;//当前城市

    private List<OfflineMapCity> mTopCityList = new ArrayList<OfflineMapCity>();//热点城市列表

    /**
     * Maps each hot city to the entry for its province: itself when it matched at province level,
     * otherwise that province's provinceToCity entry.
     */
    private Map<OfflineMapCity, OfflineMapCity> mTopCitymap = new HashMap<OfflineMapCity, OfflineMapCity>();

    /**
     * One entry per province, in API order, and each is a new object rather than the API's own
     * data.
     */
    private List<OfflineMapCity> mBigCityList; //每个省转换成的城市信息列表

    public boolean isStart = false;

    public String mLoadingCityName = null;

    public String mPauseCity = null;

    private List<DownloadProgressChangeListener> mListenerList = new ArrayList<DownloadProgressChangeListener>();

    private static final boolean DEBUG = true;

    public Map<OfflineMapCity, OfflineMapCity> getTopCitymap() {
        return mTopCitymap;
    }

    public OfflineMapCity getCurrentCity() {
        return mCurrentCity;
    }

    public List<OfflineMapCity> getTopCityList() {
        return mTopCityList;
    }

    public List<OfflineMapCity> getLoadedCityList() {
        return mLoadedCityList;
    }

    public List<OfflineMapCity> getBigCityList() {
        return mBigCityList;
    }

    public List<OfflineMapProvince> getProvinceList() {
        return mProvinceList;
    }

    public Map<Object, List<OfflineMapCity>> getCityMap() {
        return mCityMap;
    }

    public Map<String, Object> getProvinceMap() {
        return mProvinceMap;
    }

    public OfflineMapManager getOfflineManager() {
        return mOfflineManager;
    }

    /**
     * Synchronized so two threads cannot both construct an instance; the first call runs the whole
     * data build on the calling thread.
     */
    public static synchronized AmapOfflineMapDataProvider getInstance() {
        if (mInstance == null) {
            mInstance = new AmapOfflineMapDataProvider();
        }
        return mInstance;
    }

    public interface DownloadProgressChangeListener {
        void onDownload(int status, int completeCode, String downName);
    }

    /**
     * Duplicates are not filtered, so a listener registered twice is called twice per event and
     * needs two unregister calls.
     */
    public void registerListener(DownloadProgressChangeListener listener)
    {
        synchronized (mListenerList) {
            mListenerList.add(listener);
        }

    }

    /**
     * List.remove(Object) drops only the first equal entry.
     */
    public void unregisterListener(DownloadProgressChangeListener listener)
    {
        if (DEBUG)
            LetvLog.d(TAG, "try to unregister " + listener);

        synchronized (mListenerList) {
            if (mListenerList.contains(listener)) {
                if (DEBUG)
                    LetvLog.d(TAG, "remove listener:" + listener);

                mListenerList.remove(listener);
            }
        }

    }


    /**
     * Needs LeApplication.getInstance() to be ready, and registers this object with the manager as
     * its listener before any data is built.
     */
    private AmapOfflineMapDataProvider()
    {
        mAppContext = LeApplication.getInstance().getApplicationContext();
        mOfflineManager = new OfflineMapManager(mAppContext, this);
        LetvLog.d(TAG, "mAppContext = " + mAppContext + "mOfflineManager" + mOfflineManager);
        initOfflineMapData();
    }

    /**
     * Everything is built in one pass. The key of each group depends on how many single-city
     * provinces came before it, and mProvinceList is rearranged only after the loop.
     */
    private void initOfflineMapData() {
        List<String> topCityNames = new ArrayList<String>(); // 前5个是定死的，包括 全国概要，北京，上海，广州，深圳
        topCityNames.add(LeApplication.getInstance().getResources().getString(R.string.map_quanguogaiyao));
        topCityNames.add(LeApplication.getInstance().getResources().getString(R.string.map_beijing));
        topCityNames.add(LeApplication.getInstance().getResources().getString(R.string.map_shanghai));
        topCityNames.add(LeApplication.getInstance().getResources().getString(R.string.map_guangzhou));
        topCityNames.add(LeApplication.getInstance().getResources().getString(R.string.map_shenzhen));

        //当前城市默认为北京
        String currentCity = null;
        // Any later name match in the loop overwrites an earlier one, so a city inside a
        // multi-city province wins over that province's own entry.
        currentCity = LeApplication.getInstance().getResources().getString(R.string.map_beijing);

        mBigCityList = new ArrayList<OfflineMapCity>();
        mProvinceList = mOfflineManager.getOfflineMapProvinceList(); //获取全国所有省的数据
        // With an empty list nothing else is built: the maps, the hot list and the loaded list
        // stay empty, and mCurrentCity stays null.
        if (mProvinceList.size() != 0) //如果得到的省列表不为 0
        {
            List<OfflineMapProvince> bigCityList = new ArrayList<OfflineMapProvince>();//储存没有二级城市的省
            List<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();//直辖市的信息列表
            List<OfflineMapCity> gangaoList = new ArrayList<OfflineMapCity>();//港澳的列表

            List<OfflineMapCity> city;
            List<OfflineMapCity> temCityList = new ArrayList<OfflineMapCity>();
            OfflineMapCity aMapCity;
            for (int i = 0; i < mProvinceList.size(); i++) { // 循环所有的省
                OfflineMapProvince offlineMapProvince = mProvinceList.get(i);
                LetvLog.d(TAG, "offlineMapProvince name = " + offlineMapProvince.getProvinceName() + " state = " + offlineMapProvince.getState() + " completeCode = " + offlineMapProvince.getcompleteCode());
                // This loop only logs and changes no state.
                for (Iterator<OfflineMapCity> iter = offlineMapProvince.getCityList().iterator(); iter.hasNext(); ) {
                    OfflineMapCity offlineMapCity = iter.next();
                    LetvLog.d(TAG, "City name = " + offlineMapCity.getCity() + " state = " + offlineMapCity.getState() + " completeCode = "+ offlineMapCity.getcompleteCode());
                }

                    city = new ArrayList<OfflineMapCity>();
                    aMapCity = provinceToCity(offlineMapProvince);
                    // States -1 and 4 are added as they are. State 0 with a completeCode above 0
                    // is relabelled 3 and added, and any other state stays out of the loaded list.
                    switch(aMapCity.getState()) {
                        case -1:
                            mLoadedCityList.add(aMapCity);
                            break;
                        case 0:
                            //已有下载进度的也算入已下载列表
                            if(aMapCity.getcompleteCode() > 0) {
                                // This changes only the copy made by provinceToCity, not the
                                // OfflineMapProvince itself.
                                aMapCity.setState(3);
                                mLoadedCityList.add(aMapCity);
                            }
                            break;
                        case 4:
                            mLoadedCityList.add(aMapCity);
                            break;
                        default:
                            break;
                    }
                    mBigCityList.add(aMapCity);

                    // For this entry getCity is the province name, so this test matches whole
                    // provinces against the names.
                    if (topCityNames.contains(aMapCity.getCity())) {//如果城市名在topCityNames列表里，就把此city添加进mTopcityList里
                        mTopCitymap.put(aMapCity, aMapCity);
                        mTopCityList.add(aMapCity);
                    }
                    if (currentCity.equals(aMapCity.getCity())) {//名字与当前城市相同，就记为当前城市
                        mCurrentCity = aMapCity;
                    }

                    ArrayList<OfflineMapCity> cityLists = offlineMapProvince.getCityList();
                    // A province with exactly one city is counted only through its provinceToCity
                    // entry; its own city objects are never scanned, so their states do not reach
                    // mLoadedCityList. A province with no cities takes the else branch.
                    if(0 == cityLists.size() - 1) { //如果省的城市列表只有一个城市，就是没有二级城市的，就把它的城市放在直辖市列表里
                        cityList.add(aMapCity);
                        bigCityList.add(offlineMapProvince);
                    } else {
                        city.add(aMapCity);
                        for (Iterator<OfflineMapCity> iter = cityLists.iterator(); iter.hasNext(); ) {
                            OfflineMapCity offlineMapCity = iter.next();
                            // The same loaded-list rule as for the province entry, applied to each
                            // real city.
                            switch(offlineMapCity.getState()) {
                                case -1:
                                    mLoadedCityList.add(offlineMapCity);
                                    break;
                                case 0:
                                    if(offlineMapCity.getcompleteCode() > 0) {
                                        offlineMapCity.setState(3);
                                        mLoadedCityList.add(offlineMapCity);
                                    }
                                    break;
                                case 4:
                                    mLoadedCityList.add(offlineMapCity);
                                    break;
                                default:
                                    break;
                            }
                            if (topCityNames.contains(offlineMapCity.getCity())) {
                                // The value is the province's entry, so a caller can go from a hot
                                // city to its group.
                                mTopCitymap.put(offlineMapCity, aMapCity);
                                mTopCityList.add(offlineMapCity);
                            }
                            if (currentCity.equals(offlineMapCity.getCity())) {//名字与当前城市相同，就记为当前城市
                                mCurrentCity = offlineMapCity;
                            }
                        }
                        // Keys start at 2 because slots 0 and 1 are kept for the two synthetic
                        // groups added after the loop, and skip the single-city provinces, so a
                        // key is the province's position in mProvinceList once those are removed.
                        mProvinceMap.put(offlineMapProvince.getProvinceName(), i + 2 - bigCityList.size());
                        // If provinces 0 to 3 have a single city, bigCityList holds 4 entries when
                        // i reaches 4, so that province's key is 4 + 2 - 4 = 2, and a multi-city
                        // province at i = 5 gets 3.
                        city.addAll(cityLists);
                        // The list holds the province-as-city first, then its cities.
                        mCityMap.put(i + 2 - bigCityList.size(), city);
                    }
            }

            // The synthetic provinces carry only a name; no cities, size or state are set on them.
            OfflineMapProvince aMapProvince = new OfflineMapProvince();
            aMapProvince = new OfflineMapProvince();
            aMapProvince.setProvinceName(mAppContext.getString(R.string.map_zhixiashi));
            mProvinceList.add(0,aMapProvince);
            aMapProvince = new OfflineMapProvince();
            aMapProvince.setProvinceName(mAppContext.getString(R.string.map_gangao));
            mProvinceList.add(1,aMapProvince);

            // After this removal, positions in mProvinceList match the mCityMap keys.
            mProvinceList.removeAll(bigCityList); //把没有二级城市的省从省列表中去掉

            // Needs at least six single-city entries. The entries at positions 4 and 5 in API
            // order move to gangaoList; the second remove also uses index 4 because the first one
            // shifted the later entries left.
            OfflineMapCity hongkong = cityList.remove(4);
            gangaoList.add(hongkong);
            OfflineMapCity macau = cityList.remove(4);
            gangaoList.add(macau);
            // The single-city entries that remain make up group 0.
            mCityMap.put(0,cityList);    //把直辖市放在mCityMap的0处
            mProvinceMap.put(mAppContext.getString(R.string.map_zhixiashi),0);
            mCityMap.put(1,gangaoList);
            mProvinceMap.put(mAppContext.getString(R.string.map_gangao),1);
            // Only the first equal entry is removed, and mTopCitymap still keeps the current city.
            mTopCityList.remove(mCurrentCity);//当前城市不放在热点城市列表里
            for (OfflineMapCity topCity : mTopCityList) {
                LetvLog.d(TAG,"mTopCityList name = " + topCity.getCity());
            }
        } else {
            LetvLog.d(TAG, "\u5f97\u5230\u7684\u7701\u5217\u8868\u4e3a 0");
        }
    }

    /**
     * Sorts the given list in place by comparing province codes as strings, so the order goes
     * character by character: "2" comes after "11".
     */
    public void sortBigCityByProvinceCode(List<OfflineMapProvince> bigCityList) {
        Collections.sort(bigCityList, new Comparator<OfflineMapProvince>() {
            @Override
            public int compare(OfflineMapProvince lhs, OfflineMapProvince rhs) {
                String lhsCode = lhs.getProvinceCode();
                String rhsCode = rhs.getProvinceCode();
                return  lhsCode.compareTo(rhsCode); // getProvinceCode由小往大排列
            }
        });
    }


    /**
     * Each call makes a new OfflineMapCity with the name, size, completeCode, state and url copied
     * over, and the province code used as the adcode.
     */
    public OfflineMapCity provinceToCity(OfflineMapProvince aMapProvince) { //把省的数据aMapProvince转换成OfflineMapCity类型的aMapCity
        OfflineMapCity aMapCity = new OfflineMapCity();
        aMapCity.setCity(aMapProvince.getProvinceName());
        aMapCity.setSize(aMapProvince.getSize());
        aMapCity.setCompleteCode(aMapProvince.getcompleteCode());
        aMapCity.setState(aMapProvince.getState());
        aMapCity.setUrl(aMapProvince.getUrl());
        aMapCity.setAdcode(aMapProvince.getProvinceCode());
        return aMapCity;
    }


    /**
     * Adds up getSize of every entry, and a null or empty list gives 0. For example, sizes 100 and
     * 250 sum to 350.
     */
    public long getSumSizeForCityList(List<OfflineMapCity> cityList) {
        long sum = 0;
        if (cityList != null && cityList.size() > 0) {
            for (int i = 0; i < cityList.size(); i++) {
                sum += cityList.get(i).getSize();
            }

        } else {
            sum = 0;
        }
        return sum;
    }




    /**
     * The manager calls this through the listener set in the constructor. The lock is held through
     * every callback, so register and unregister calls on other threads wait until dispatch ends.
     * Null entries are skipped.
     */
    @Override
    public void onDownload(int status, int completeCode, String downName) {
        if (DEBUG)
            LetvLog.d(TAG, "onDownload downName=" + downName + "status=" + status + " completeCode=" + completeCode);
        synchronized (mListenerList) {
            for (int i = 0; i < mListenerList.size(); i++) {
                DownloadProgressChangeListener listener = mListenerList.get(i);
                if (listener != null) {
                    listener.onDownload(status, completeCode, downName);
                }
            }
        }
    }
}
