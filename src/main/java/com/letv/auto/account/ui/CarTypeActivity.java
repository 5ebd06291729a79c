/*
 * Lets the user pick a car by drilling through three lists (brand, then series, then type), each
 * filled by a background database loader, and then registers the chosen type as a new car on the
 * account. Only one level is visible at a time, and the back key steps up one level and clears the
 * data of the level it leaves. Picking a type starts a chain of callbacks: add the car on the
 * server, fetch the account, query its car list, rebuild the local car records, reset and set the
 * current car, then close through finishSelf. mCurrBrand, mCurrSeries and mCurrType carry the
 * selection between these steps.
 */
package com.letv.auto.account.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.auto.account.AccountApplication;
import com.letv.auto.account.R;
import com.letv.auto.account.adapters.CarBrandsAdapter;
import com.letv.auto.account.adapters.CarTypeAdapter;
import com.letv.auto.account.model.AccountCarTypeLoader;
import com.letv.auto.account.model.AccountTask;
import com.letv.auto.account.model.CarInfo;
import com.letv.auto.account.model.CarTypeDBLoader;
import com.letv.auto.account.net.LetvApiManager;
import com.letv.auto.app.LetvActionBarActivity;
import com.letv.auto.app.LetvProgressDialog;
import com.letv.auto.res.net.RequestBuilder;
import com.letv.auto.res.library.LePhoneFastScroller;
import com.letv.auto.res.library.StickyListHeadersListView;
import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.AccountBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarTypeActivity extends LetvActionBarActivity {
    private static final LogHelper sLogger = LogHelper.getLogger(CarTypeActivity.class
            .getSimpleName());

    /**
     * Boolean intent extra; when it is false or absent, finishSelf opens CarInfoActivity before
     * closing this screen.
     */
    public static final String EXTRA_FROM_CARLIST = "extra_from_carlist";
    /**
     * The initial true is always replaced in onCreate, where a missing extra reads as false.
     */
    private boolean mFromCarList = true;
    /**
     * Set by the first type click and cleared only in finishSelf, so further taps are ignored
     * while the save chain runs.
     */
    private boolean mIsAdding = false;

    private View mBrandLayout;
    private StickyListHeadersListView mBrandList;
    private CarBrandsAdapter mBrandsAdapter;

    private ListView mSeriesList;
    /**
     * Backing list shared with mSeriesAdapter; it is changed in place with clear and addAll so the
     * adapter keeps pointing at the same list object.
     */
    private List<String> mSeries = new ArrayList<String>();
    private CarTypeAdapter mSeriesAdapter;

    private ListView mTypeList;
    /**
     * Backing list for mTypeAdapter, filled from the key set of mTypesWithId, so its order follows
     * the map's iteration order.
     */
    private List<String> mTypes = new ArrayList<String>();
    /**
     * Maps each displayed type name to the id sent to the server when the car is added;
     * updateTypes replaces it and goBackSeriesList empties it.
     */
    private HashMap<String, String> mTypesWithId = new HashMap<String, String>();
    private CarTypeAdapter mTypeAdapter;

    private View mProgressLayout;
    private LePhoneFastScroller mScroller;

    private String mCurrBrand;
    private String mCurrSeries;
    private String mCurrType;
    /**
     * Server id of the newly added car; an empty value makes setCurrentCar fall back to whichever
     * account car is flagged as selected.
     */
    private String mCarId;

    private LetvProgressDialog mProgressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.carinfo_type);
        setTitle(R.string.title_car_type);

        mFromCarList = getIntent().getBooleanExtra(EXTRA_FROM_CARLIST, false);

        setupViews();
    }

    private void setupViews() {
        mBrandLayout = findViewById(R.id.brand_list);
        // The brand list is a child of mBrandLayout; the layout, not this list, is hidden and
        // shown when the user moves between levels.
        mBrandList = (StickyListHeadersListView) findViewById(R.id.brands);
        mProgressLayout = findViewById(R.id.progress);
        mScroller = (LePhoneFastScroller) findViewById(R.id.fast_scroller);
        // The fast scroller drives the brand list and stays hidden until updateBrands receives at
        // least one brand.
        mScroller.setListView(mBrandList);
        mScroller.setPreviewTextView((TextView) findViewById(R.id.preview_text));
        mScroller.setVisibility(View.GONE);

        mBrandsAdapter = new CarBrandsAdapter(this, new ArrayList<>());
        mBrandList.setAdapter(mBrandsAdapter);
        mBrandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sLogger.d("brand item clicked, position:" + position);
                // Rows of the brand list are BrandItem objects, not plain strings as in the series
                // and type lists.
                CarBrandsAdapter.BrandItem item = (CarBrandsAdapter.BrandItem) parent.getItemAtPosition(position);
                goToSeriesList(item.mBrand);
            }
        });
        mBrandList.setDrawingListUnderStickyHeader(true);
        mBrandList.setAreHeadersSticky(false);
        mBrandList.setVisibility(View.VISIBLE);

        mSeriesList = (ListView) findViewById(R.id.series);
        mSeriesAdapter = new CarTypeAdapter(this, mSeries);
        mSeriesList.setAdapter(mSeriesAdapter);
        mSeriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String series = (String) parent.getItemAtPosition(position);
                goToTypeList(series);
            }
        });
        mSeriesList.setVisibility(View.GONE);

        mTypeList = (ListView) findViewById(R.id.types);
        mTypeAdapter = new CarTypeAdapter(this, mTypes);
        mTypeList.setAdapter(mTypeAdapter);
        mTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String type = (String) parent.getItemAtPosition(position);
                // Guard against double taps, since each saveCarType call would add another car on
                // the server.
                if (!mIsAdding) {
                    mIsAdding = true;
                    // save the car type to letv server
                    mCurrType = type;
                    saveCarType();
                }
            }
        });
        mTypeList.setVisibility(View.GONE);

        mProgressDlg = new LetvProgressDialog(this);
        mProgressDlg.setMessage(getString(R.string.title_adding_new_car));

        // load all the brands
        loadBrands();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The series list is checked first, then the type list; with neither shown the brand level
        // is active and the activity closes normally.
        if (mSeriesList.isShown()) {
            goBackBrandList();
        } else if (mTypeList.isShown()) {
            goBackSeriesList();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hands the brands to the adapter and shows the scroller only when the list is non-empty, so a
     * database with no brands shows an empty list without a scroller.
     */
    private void updateBrands(List<String> brands) {
        sLogger.d("updateBrands called, brand size:" + brands.size());
        mBrandsAdapter.loadBrands(brands);
        if (brands.size() > 0) {
            mScroller.setVisibility(View.VISIBLE);
        } else {
            mScroller.setVisibility(View.GONE);
        }
    }

    private void updateSeries(List<String> series) {
        sLogger.d("updateSeries called, series size:" + series.size());
        mSeries.clear();
        mSeries.addAll(series);
        mSeriesAdapter.notifyDataSetChanged();
    }

    private void updateTypes(List<String> typesWithId) {
        // The loader returns raw strings that CarTypeDBLoader parses into name-to-id pairs; only
        // the names reach the visible list.
        mTypesWithId = CarTypeDBLoader.parseTypesWithId(typesWithId);

        mTypes.clear();
        mTypes.addAll(mTypesWithId.keySet());
        mTypeAdapter.notifyDataSetChanged();
    }

    private void loadBrands() {
        sLogger.d("loadBrands called");
        // The spinner covers the brand list until the loader's callback hides it; the series and
        // type loads show no spinner.
        mProgressLayout.setVisibility(View.VISIBLE);
        CarTypeDBLoader loader = CarTypeDBLoader.buildBrandLoader(this, new CarTypeDBLoader.OnTaskListener() {

            @Override
            public void onTaskFinished(CarTypeDBLoader.TaskType taskType, List<String> results) {
                updateBrands(results);
                mProgressLayout.setVisibility(View.GONE);
            }
        });
        // Runs on the thread pool executor, so this load runs in parallel with other AsyncTasks
        // instead of queuing behind them on the default serial executor.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void loadSeries() {
        // Reads mCurrBrand, so goToSeriesList must assign it before calling here.
        CarTypeDBLoader loader = CarTypeDBLoader.buildSeriesLoader(this, mCurrBrand,
                new CarTypeDBLoader.OnTaskListener() {

                    @Override
                    public void onTaskFinished(CarTypeDBLoader.TaskType taskType, List<String> results) {
                        updateSeries(results);
                    }
                });
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void loadTypes() {
        // Queries by both mCurrBrand and mCurrSeries, which goToSeriesList and goToTypeList set
        // before the matching load.
        CarTypeDBLoader loader = CarTypeDBLoader.buildTypesWithIdLoader(this, mCurrBrand,
                mCurrSeries, new CarTypeDBLoader.OnTaskListener() {

                    @Override
                    public void onTaskFinished(CarTypeDBLoader.TaskType taskType, List<String> results) {
                        updateTypes(results);
                    }
                });
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void goToSeriesList(String brand) {
        sLogger.d("goToSeriesList called, brand:" + brand);
        mBrandLayout.setVisibility(View.GONE);
        mSeriesList.setVisibility(View.VISIBLE);
        // Assigned before loadSeries because the loader captures the brand when it is built.
        mCurrBrand = brand;
        loadSeries();
    }

    private void goToTypeList(String series) {
        mSeriesList.setVisibility(View.GONE);
        mTypeList.setVisibility(View.VISIBLE);
        mCurrSeries = series;
        loadTypes();
    }

    private void goBackBrandList() {
        mSeriesList.setVisibility(View.GONE);
        mBrandLayout.setVisibility(View.VISIBLE);
        // The scroller was not hidden when leaving the brand level, but it is shown again only if
        // brands exist, matching the rule in updateBrands.
        if (mBrandsAdapter.getCount() > 0) {
            mScroller.setVisibility(View.VISIBLE);
        }
        // Clears the previous series and its rows so a new brand never briefly shows the old
        // brand's series.
        mCurrSeries = "";
        mSeries.clear();
        mSeriesAdapter.notifyDataSetChanged();
    }

    private void goBackSeriesList() {
        mTypeList.setVisibility(View.GONE);
        mSeriesList.setVisibility(View.VISIBLE);
        mCurrType = "";
        mTypes.clear();
        mTypesWithId.clear();
        mTypeAdapter.notifyDataSetChanged();
    }

    private void saveCarType() {
        mProgressDlg.show();

        // Logs the id looked up for the chosen name, the same value sent as the type argument
        // below.
        sLogger.d("saveCarType called, type:" + mTypesWithId.get(mCurrType));

        // Only the type id is filled in; the four preceding string arguments go out empty.
        LetvApiManager.addCar(this, AccountApplication.getInstance().getRequestQueue(), "", "", "",
                "", mTypesWithId.get(mCurrType), new LetvApiManager.AddCarCallback() {

                    @Override
                    public void onAddFinished(int errCode, String data) {
                        sLogger.d("onAddFinished called, errorCode:" + errCode + ", data:" + data);
                        // 10000 is the server's success code
                        if (errCode == RequestBuilder.ERROR_CODE_OK) {
                            // update account car info from server
                            parseAddedCarId(data);
                            // parseAddedCarId runs first so mCarId is ready when setCurrentCar
                            // runs at the end of this chain.
                            AccountTask.buildGetAccountTask(CarTypeActivity.this,
                                    new AccountTask.OnGetAccountListener() {

                                        @Override
                                        public void onGetAccount(AccountBean accountBean) {
                                            sLogger.d("onGetAccount called, accountBean:"
                                                    + accountBean);
                                            getAccountCars(accountBean);
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new Void[0]);
                        } else {
                            // Any code other than the success code shows a failure toast and
                            // closes the screen without refreshing account data.
                            Toast.makeText(CarTypeActivity.this, R.string.toast_add_car_failed,
                                    Toast.LENGTH_SHORT).show();
                            finishSelf();
                        }
                    }
                });
    }

    private void parseAddedCarId(String data) {
        // Reset before parsing so a malformed body or a missing key leaves it empty; for example,
        // a body of {"car_id":"42"} sets it to "42", and one without that key throws
        // JSONException, which leaves it empty.
        mCarId = "";
        try {
            JSONObject json = new JSONObject(data);
            mCarId = json.getString("car_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the account's full car list with the account token and replaces the cached CarInfo
     * list with it.
     */
    private void getAccountCars(final AccountBean bean) {
        sLogger.d("getAccountCars called, token:" + bean.getmToken());
        LetvApiManager.queryAccountCar(this, AccountApplication.getInstance().getRequestQueue(),
                bean.getmToken(), new LetvApiManager.QueryAccountCarCallback() {

                    @Override
                    public void onQueryFinished(int errorCode, String data) {
                        sLogger.d("onQueryFinished called, errorCode:" + errorCode + ", data:"
                                + data);
                        // Tracks whether a success response was parsed: a non-empty array rebuilds
                        // the cars, an empty array closes with no toast, and a parse error or
                        // non-OK code falls through to the toast and close below.
                        boolean isHandled = false;
                        if (errorCode == RequestBuilder.ERROR_CODE_OK) {
                            try {
                                JSONArray array = new JSONArray(data);
                                if (array != null) {
                                    if (array.length() > 0) {
                                        // The cache is cleared only when the server returned at
                                        // least one car, so an empty response leaves the existing
                                        // local list intact.
                                        CarInfo.getAccountCars().clear();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject json = array.getJSONObject(i);
                                            // Each car object is stored as its JSON text together
                                            // with the account UID.
                                            String carModel = json.toString();
                                            if (!TextUtils.isEmpty(carModel)) {
                                                CarInfo.addAccountCar(carModel, bean.getUID());
                                            }
                                        }
                                        updateCarInfo(bean);
                                    } else {
                                        finishSelf();
                                    }
                                    isHandled = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!isHandled) {
                            Toast.makeText(CarTypeActivity.this, R.string.toast_add_car_failed,
                                    Toast.LENGTH_SHORT).show();
                            finishSelf();
                        }
                    }
                });
    }

    private void updateCarInfo(final AccountBean bean) {
        // Steps run strictly in order: load car types, then the reset-cars task, then
        // setCurrentCar, each started from the previous one's callback.
        AccountCarTypeLoader.loadAccountCarType(CarTypeActivity.this,
                new AccountCarTypeLoader.OnAccountCarTypeLoadListener() {

                    @Override
                    public void onAccountCarTypeLoaded() {
                        AccountTask.buildResetCarsTask(CarTypeActivity.this, bean.getUID(),
                                new AccountTask.OnTaskFinishListener() {

                                    @Override
                                    public void onTaskFinished() {
                                        setCurrentCar(bean);
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                    }
                });
    }

    private void setCurrentCar(final AccountBean bean) {
        // Without a parsed id, the first car whose selected flag equals "true" becomes current and
        // the screen closes at once.
        if (TextUtils.isEmpty(mCarId)) {
            for (CarInfo car : CarInfo.getAccountCars()) {
                if ("true".equals(car.getBean().getmSelected())) {
                    CarInfo.setCurrentCar(car);
                    break;
                }
            }
            finishSelf();
        } else {
            for (CarInfo car : CarInfo.getAccountCars()) {
                // Matches the parsed id against each car's web id; on a match the car is made
                // current locally, then persisted by a task whose callback closes the screen.
                if (mCarId.equals(car.getBean().getmWebId())) {
                    CarInfo.setCurrentCar(car);
                    AccountTask.buildSetCurrentCarTask(CarTypeActivity.this, car.getBean(),
                            bean.getUID(), new AccountTask.OnTaskFinishListener() {

                                @Override
                                public void onTaskFinished() {
                                    finishSelf();
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    break;
                }
            }
        }
    }

    /**
     * Every exit from the save flow ends here: clears mIsAdding, dismisses the progress dialog and
     * finishes, and first opens CarInfoActivity when the screen was not started from the car list.
     */
    private void finishSelf() {
        if (!mFromCarList) {
            Intent intent = new Intent();
            intent.setClass(this, CarInfoActivity.class);
            startActivity(intent);
        }
        mIsAdding = false;
        mProgressDlg.dismiss();
        finish();
    }
}
