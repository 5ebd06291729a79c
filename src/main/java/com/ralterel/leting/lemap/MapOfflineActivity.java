/*
 * Lets the user manage offline map downloads, with a two-page pager showing the full city list and
 * the list of loaded cities. Clicks in either page go through a network and free-space check into
 * offlineDownloadControl, which pauses, resumes, re-downloads or queues a city. Download state
 * lives in integer codes on each OfflineMapCity and in flags shared on the singleton data
 * provider. Only one download runs at a time: isStart marks it, other requests wait with state -3,
 * and checkCityListToDownLoadWaitCity starts the next waiting city. Progress from onDownload
 * updates the matching cities, and finish or error messages go through a Handler to start the next
 * one.
 */
package com.ralterel.leting.lemap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapView;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.ralterel.leting.lemap.offline.AmapOfflineMapDataProvider;
import com.ralterel.leting.lemap.utils.NaviUtils;
import com.ralterel.leting.lemap.utils.ToastUtil;
import com.ralterel.leting.lemap.view.CustumeTitleOfflineView;
import com.ralterel.leting.lemap.view.OfflineCityListView;
import com.ralterel.leting.lemap.view.OfflineLoadedView;
import com.ralterel.leting.lemap.view.OnOfflineButtonClickListener;
import com.ralterel.leting.lemap.view.UnderlinePageIndicator;
import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.NotificationMonitor;
import com.letv.ralterel.cheji.R;
import com.letv.util.LetvLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MapOfflineActivity extends BaseActivity
		implements AmapOfflineMapDataProvider.DownloadProgressChangeListener {

	protected static final String TAG = "LetvAuto.Map.MapOfflineActivity";
	protected static final boolean DEBUG = true;

	/**
	 * Province-level entries from the data provider; a city found here is downloaded by province
	 * name and first has its separately loaded cities removed.
	 */
	private List<OfflineMapCity> mBigCityList;
	private MapView mapView;
	/**
	 * Free-space factor for a download: a city of size 100 starts only when more than 250 units
	 * are available, since 100 * 2.5 = 250.
	 */
	protected static final double SCALE = 2.5;

	private TextView tv_title;
	private ImageView iv_back;
	private CustumeTitleOfflineView mLayoutOfflineTitle;
	private ViewPager mVpOfflineViewPager;
	private OfflineCityListView mCityListView;
	private OfflineLoadedView mLoadedView;
	private LayoutInflater mInflater;
	private AmapOfflineMapDataProvider mDataProvider;
	private OfflineMapManager mOfflineManager;
	/**
	 * The provider's list of cities that are loaded, waiting, paused or failed; it is changed in
	 * place here and both views redraw from it in refreshData.
	 */
	private List<OfflineMapCity> mLoadedCityList;

	private OfflineLoadedView.OfflineLoadedViewEventListener mOfflineLoadedViewEventListener;
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private CustumeTitleOfflineView.OnTitleChangeListener mOnTitleChangeListener;
	/**
	 * Created in the field initializer, so on the thread that builds the activity; onDownload
	 * posts to it so the next-city check runs there.
	 */
	private Handler mHandler = new OfflineMapStatusHandler(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_offline);

		// The inflater must exist before initView, which inflates both pager pages with it.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mapView = new MapView(this);

		if (DEBUG) {
			LetvLog.d(TAG, "mapView = " + mapView);
		}

		// initView comes first because initData attaches adapters and listeners to the views it
		// finds.
		initView();
		
		initData();
	}

	/**
	 * Pulls the shared lists and manager from the provider, registers for progress callbacks, then
	 * wires the pager, the title tabs, the indicator and the click handlers of both pages.
	 */
	private void initData() {
		mDataProvider = AmapOfflineMapDataProvider.getInstance();
		mOfflineManager = mDataProvider.getOfflineManager();
		mLoadedCityList = mDataProvider.getLoadedCityList();
		mBigCityList = mDataProvider.getBigCityList();
		mDataProvider.registerListener(this);
		
		MapOfflineViewPagerAdapter viewPagerAdapter = new MapOfflineViewPagerAdapter();
		mVpOfflineViewPager.setAdapter(viewPagerAdapter);

		// The same listener is given to the pager and the indicator, so page changes keep the
		// title tab selection in step.
		mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mLayoutOfflineTitle.setSelectPosition(position);
				// Returning to the city list page puts the loaded view back into LOAD_MODE.
				if (position == MapOfflineViewPagerAdapter.ITEM_CITY_LIST) {
					mLoadedView.switchOfflineMode(OfflineLoadedView.LOAD_MODE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		};
		mVpOfflineViewPager.setOnPageChangeListener(mOnPageChangeListener);

		// Title tab clicks move the pager, and pager moves update the title, so the two stay
		// synced in both directions.
		mOnTitleChangeListener = new CustumeTitleOfflineView.OnTitleChangeListener() {

			@Override
			public void change(int position) {
				mVpOfflineViewPager.setCurrentItem(position, true);
			}
		};
		mLayoutOfflineTitle.registerTitleChangeListener(mOnTitleChangeListener);
		mVpOfflineViewPager.setCurrentItem(0, true);

		mOfflineLoadedViewEventListener = new OfflineLoadedView.OfflineLoadedViewEventListener() {

			@Override
			public void onCompleteDelete() {
				if (DEBUG) {
					LetvLog.d(TAG, "refreshData");
				}
				// After a delete the queue is re-checked first, because a removed city may have
				// been the running download.
				checkCityListToDownLoadWaitCity();
				refreshData();
			}

			@Override
			public void onItemButtonClick(OfflineMapCity mapCity) {

				if (NaviUtils.isConnectingToInternet()) {
					// A network check comes before the space check; failure of either shows a
					// toast and leaves the city unchanged.
					if (mapCity.getSize() * SCALE < NaviUtils
							.getAvailableExternalMemorySize()) {
						offlineDownloadControl(mapCity);
					} else {

						ToastUtil
								.show(MapOfflineActivity.this,
										R.string.map_check_internal_memory);
					}
				} else {

					ToastUtil.show(MapOfflineActivity.this,
							R.string.map_check_network);
				}
			}
		};
		mLoadedView
				.registerOfflineLoadedViewEventListener(mOfflineLoadedViewEventListener);

		// The city list page uses the same network and 2.5x space test as the loaded page before
		// handing the city to offlineDownloadControl.
		mCityListView
				.registerOfflineCityListCallback(new OnOfflineButtonClickListener() {

					@Override
					public void onButtonClickListener(OfflineMapCity mapCity) {
						if (NaviUtils.isConnectingToInternet()) {
							if (mapCity.getSize() * SCALE < NaviUtils
									.getAvailableExternalMemorySize()) {
								offlineDownloadControl(mapCity);
							} else {
								ToastUtil
										.show(MapOfflineActivity.this,
												R.string.map_check_internal_memory);
							}
						} else {

							ToastUtil.show(MapOfflineActivity.this,
									R.string.map_check_network);
						}
					}
				});

		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mVpOfflineViewPager);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(mOnPageChangeListener);
	}

	/**
	 * Serves the two views inflated once in initView instead of creating pages; position 0 is the
	 * city list and 1 the loaded cities.
	 */
	class MapOfflineViewPagerAdapter extends PagerAdapter {

		public static final int ITEM_LOADED_CITY = 1;
		public static final int ITEM_CITY_LIST = 0;

		@Override
		public int getCount() {
			return 2;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Any other position returns null, but getCount limits positions to 0 and 1.
			switch (position) {
			case ITEM_CITY_LIST:
				view = mCityListView;
				container.addView(mCityListView);
				break;
			case ITEM_LOADED_CITY:
				view = mLoadedView;
				container.addView(mLoadedView);
				break;
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tvTitle);
		tv_title.setText("\u79bb\u7ebf\u5730\u56fe");
		tv_title.setTypeface(LeApplication.typeFace);
		iv_back = (ImageView) findViewById(R.id.ivBack);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mLayoutOfflineTitle = (CustumeTitleOfflineView) findViewById(R.id.layout_offline_title);
		mVpOfflineViewPager = (ViewPager) findViewById(R.id.vp_map_offline);
		// Inflated with no parent; the pager adapter adds them to its container when a page is
		// instantiated.
		mCityListView = (OfflineCityListView) mInflater.inflate(
				R.layout.map_offline_city_list_view, null);
		mLoadedView = (OfflineLoadedView) mInflater.inflate(
				R.layout.map_offline_loaded_view, null);

	}

	public void refreshData() {
		mLoadedView.refreshData();
		mCityListView.refreshData();
	}

	/**
	 * Provider callback for download progress: copies the status into the matching cities, with 0
	 * stored as -2, the loading state, and 3, 1, -1 and 4 stored as given. Unknown statuses change
	 * no city but still refresh the views.
	 */
	@Override
	public void onDownload(int status, int completeCode, String downName) {

		switch (status) {
		case 0:
			changeOfflineMapTitle(-2, completeCode, downName);
			break;

		case 3:
			changeOfflineMapTitle(3, completeCode, downName);
			break;
		case 1:

			changeOfflineMapTitle(1, completeCode, downName);
			break;

		case -1:

			changeOfflineMapTitle(-1, completeCode, downName);

			// On error the paused name is cleared so the next start does a fresh download instead
			// of a restart.
			mDataProvider.mPauseCity = null;
			// Statuses -1 and 4 go through the handler, which starts the next waiting city.
			mHandler.sendEmptyMessage(-1);

			break;
		case 4:
			changeOfflineMapTitle(4, completeCode, downName);

			mHandler.sendEmptyMessage(4);
			break;

		default:
			break;
		}
		// Runs for every status, including ones not handled above.
		refreshData();
	}

	private static class OfflineMapStatusHandler extends Handler {

		/**
		 * Holds the activity weakly; once it has been collected, queued messages are dropped.
		 */
		private WeakReference<MapOfflineActivity> mWeak;

		public OfflineMapStatusHandler(MapOfflineActivity activity) {

			mWeak = new WeakReference<MapOfflineActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// download finished or failed: start the next waiting city
			case 4:
			case -1:

				if (mWeak.get() != null) {

					mWeak.get().checkCityListToDownLoadWaitCity();
				}
				break;
			}
		}
	}

	/**
	 * Clears the running-download flags, then starts the first city in list order whose state is
	 * -3; later waiting cities stay queued until this one finishes or fails.
	 */
	private void checkCityListToDownLoadWaitCity() {

		mDataProvider.isStart = false;
		mDataProvider.mLoadingCityName = null;

		if (mLoadedCityList.size() > 0) {
			for (int i = 0; i < mLoadedCityList.size(); i++) {
				// Only the first match starts, because of the break; with no waiting city, isStart
				// stays false.
				if (mLoadedCityList.get(i).getState() == -3) {

					if (DEBUG) {
						LetvLog.d(TAG, "将要下载的城市是："
								+ mLoadedCityList.get(i).getCity());
					}

					checkCityStartDownload(mLoadedCityList.get(i));
					break;
				}
			}
		}

		return;
	}

	/**
	 * Marks the city loading, records it as the running download and adds it to the loaded list if
	 * absent. The city that was last paused is resumed with restart; a province is downloaded by
	 * province name and any other city by city name.
	 */
	private void checkCityStartDownload(OfflineMapCity mapCity) {
		try {
			mapCity.setState(-2);
			mDataProvider.mLoadingCityName = mapCity.getCity();

			if (!mLoadedCityList.contains(mapCity)) {
				mLoadedCityList.add(mapCity);
			}

			// A restart resumes the manager's paused download, so it applies only when this city
			// is the one recorded in mPauseCity.
			if (mDataProvider.mPauseCity != null
					&& mDataProvider.mPauseCity.equals(mapCity.getCity())) {
				if (DEBUG) {
					LetvLog.d(TAG, "checkCityStartDownload restart"
							+ mapCity.getCity());
				}
				mOfflineManager.restart();
				mDataProvider.isStart = true;
			}

			else if (mBigCityList.contains(mapCity)) {

				// The manager's return value becomes isStart; false means the download did not
				// begin.
				mDataProvider.isStart = mOfflineManager
						.downloadByProvinceName(mapCity.getCity());
				if (DEBUG) {
					LetvLog.d(TAG, "将要下载省是：" + mapCity.getCity() + " isStart = "
							+ mDataProvider.isStart);
				}

				if (!mDataProvider.isStart) {

					if (DEBUG) {
						LetvLog.d(TAG, "download failed");
					}

					// On refusal the city is marked as error and the queue moves on;
					// checkCityListToDownLoadWaitCity may call back into this method, so failures
					// chain through the waiting cities.
					mapCity.setState(-1);
					mDataProvider.mPauseCity = null;
					checkCityListToDownLoadWaitCity();
					refreshData();

				}
				if (DEBUG) {
					LetvLog.d(TAG, "将要下载省是：" + mapCity.getCity() + " isStart = "
							+ mDataProvider.isStart);
				}
			}

			else {

				// Same start-and-fallback path as the province branch, using the city name.
				mDataProvider.isStart = mOfflineManager
						.downloadByCityName(mapCity.getCity());

				if (DEBUG) {
					LetvLog.d(TAG, "将要下载城市是：" + mapCity.getCity() + " isStart = "
							+ mDataProvider.isStart);
				}

				if (!mDataProvider.isStart) {
					if (DEBUG) {
						LetvLog.d(TAG, "download failed");
					}
					mapCity.setState(-1);
					mDataProvider.mPauseCity = null;
					checkCityListToDownLoadWaitCity();
					refreshData();
				}

				if (DEBUG) {
					LetvLog.d(TAG, "将要下载城市是：" + mapCity.getCity() + " isStart = "
							+ mDataProvider.isStart);
				}
			}

		} catch (AMapException e) {

			// The exception message is matched against two fixed texts to choose the network or
			// storage toast; other messages show no toast.
			e.printStackTrace();

			if (DEBUG) {
				LetvLog.e(TAG, "checkCityStartDownload = " + e.getErrorMessage());
			}

			if ("http连接失败 - ConnectionException".equals(e.getErrorMessage())) {
				ToastUtil.show(MapOfflineActivity.this,
						R.string.map_check_network);
			} else if ("空间不足".equals(e.getErrorMessage())) {
				ToastUtil.show(MapOfflineActivity.this,
						R.string.map_check_internal_memory);

			}

			// pause every waiting or loading city
			for (int i = 0; i < mLoadedCityList.size(); i++) {

				if (mLoadedCityList.get(i).getState() == -3
						|| mLoadedCityList.get(i).getState() == -2) {

					if (DEBUG) {
						LetvLog.d(TAG, "error pause city name = "
								+ mLoadedCityList.get(i).getCity());
					}
					// Paused rather than marked as error, so each can be resumed later through
					// case 3 of offlineDownloadControl.
					mLoadedCityList.get(i).setState(3);

				}
			}
			// Clears all shared download state, so the next request starts directly instead of
			// queueing.
			mDataProvider.mLoadingCityName = null;
			mDataProvider.mPauseCity = null;
			mDataProvider.isStart = false;
			refreshData();
		}
	}

	/**
	 * Sets state and progress on every loaded city whose name ends with downName, so more than one
	 * entry can be updated by a single callback.
	 */
	private void changeOfflineMapTitle(int status, int completeCode,
			String downName) {

		if (mLoadedCityList.size() > 0) {

			for (int i = 0; i < mLoadedCityList.size(); i++) {

				if (mLoadedCityList.get(i).getCity().endsWith(downName)) {
					mLoadedCityList.get(i).setState(status);
					mLoadedCityList.get(i).setCompleteCode(completeCode);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are removed because the provider is a singleton that would otherwise keep
		// calling back into this activity.
		mLoadedView.unregisterOfflineLoadedViewEventListener();
		mDataProvider.unregisterListener(this);

		if (mapView != null) {
			mapView.onDestroy();

		}
		mCityListView.onDestroy();
		
	}

	/**
	 * Decides what a click does from the city's state; cities not yet in the loaded list are
	 * started or queued.
	 */
	private void offlineDownloadControl(OfflineMapCity mapCity) {

		if (DEBUG) {
			LetvLog.d(TAG, "offlineDownloadControl city = " + mapCity.getCity()
					+ " offlineMapCity.getState() = " + mapCity.getState());
		}

		// For a known city the state moves as follows: waiting to paused, loading to paused, error
		// to a fresh start or queue, paused to resume or queue.
		if (mLoadedCityList.contains(mapCity)) {

			switch (mapCity.getState()) {

			// waiting -> paused
			case -3:
				mapCity.setState(3);
				break;
			// loading -> paused
			case -2:

				mapCity.setState(3);

				mDataProvider.mPauseCity = mapCity.getCity();
				// pause is run on a separate thread, and the queue check right after does not wait
				// for it.
				new Thread() {
					@Override
					public void run() {

						mOfflineManager.pause();
					}
				}.start();
				checkCityListToDownLoadWaitCity();
				break;

			// error -> download again
			case -1:

				// The failed data is removed and progress reset to 0 before retrying from scratch.
				mOfflineManager.remove(mapCity.getCity());
				mapCity.setCompleteCode(0);

				// While another download runs, the city is only queued as -3.
				if (mDataProvider.isStart) {
					mapCity.setState(-3);
				} else {
					checkCityStartDownload(mapCity);
				}
				break;
			case 0:

				// State 0 is handled like loading, but only when this city is the provider's
				// running download.
				if (mDataProvider.mLoadingCityName != null
						&& mDataProvider.mLoadingCityName.equals(mapCity.getCity())) {
					mapCity.setState(3);

					mDataProvider.mPauseCity = mapCity.getCity();
					new Thread() {
						@Override
						public void run() {

							mOfflineManager.pause();
						}
					}.start();
					checkCityListToDownLoadWaitCity();
				}
				break;
			// paused -> resume or wait
			case 3:

				if (mDataProvider.isStart) {
					mapCity.setState(-3);
				} else {
					checkCityStartDownload(mapCity);
				}
				break;

			default:
				break;

			}
		} else {

			// For a province, its cities already in the list are cleared first so they are not
			// kept alongside the province download.
			deleteCityListForBigCity(mapCity);

			// Queued cities are appended, so they run after those already waiting.
			if (mDataProvider.isStart) {
				mapCity.setState(-3);
				mLoadedCityList.add(mapCity);
			} else {

				checkCityStartDownload(mapCity);
			}
		}
		refreshData();
	}

	// Removes the loaded cities of a province before the whole province is downloaded
	private void deleteCityListForBigCity(OfflineMapCity mapCity) {

		if (mBigCityList.contains(mapCity)) {

			int size = mOfflineManager
					.getItemByProvinceName(mapCity.getCity()).getCityList()
					.size();
			// Runs only when the province has more than one city in the manager's list.
			if (size > 1) {
				// Cities are removed from mLoadedCityList while iterating, so the loop walks a
				// copy.
				ArrayList<OfflineMapCity> copyCityList = new ArrayList<OfflineMapCity>();
				copyCityList.addAll(mLoadedCityList);

				for (int i = 0; i < copyCityList.size(); i++) {
					// Cities match on the first two characters of the adcode; for example,
					// "110000" and "110105" share "11".
					if ((mapCity.getAdcode().substring(0, 2))
							.equals(copyCityList.get(i).getAdcode()
									.substring(0, 2))) {

						if (mDataProvider.mLoadingCityName != null
								&& copyCityList.get(i).getCity()
										.equals(mDataProvider.mLoadingCityName)) {
							// Removing the running city means nothing is downloading any more, so
							// isStart is cleared.
							mDataProvider.mLoadingCityName = null;
							mDataProvider.isStart = false;
						}

						if (mDataProvider.mPauseCity != null
								&& mDataProvider.mPauseCity.equals(copyCityList
										.get(i).getCity())) {

							mDataProvider.mPauseCity = null;

						}

						mLoadedCityList.remove(copyCityList.get(i));

						if (DEBUG) {
							LetvLog.d(TAG, "remove  city = "
									+ copyCityList.get(i).getCity());
						}

						// The manager's data and the city's progress and state are reset, as well
						// as the list entry.
						mOfflineManager.remove(copyCityList.get(i).getCity());
						copyCityList.get(i).setCompleteCode(0);
						copyCityList.get(i).setState(0);
					}
				}
			}

		}
	}
	
	/**
	 * Overrides the base activity hook: for a posted notification from one fixed package, shows
	 * the title and processed text in a slide-in view and speaks the processed text.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void showCreateNotification() {
	     
	     if (NotificationMonitor.mPostedNotification != null) {
	        
	        String pkg = NotificationMonitor.mPostedNotification.getPackageName().trim();
	        String msg;
	        // Notifications from any other package are ignored.
	        if ("com.tencent.mm".equals(pkg)) {
	          
	           msg=NotificationMonitor.mPostedNotification.getNotification().extras.getString(Notification.EXTRA_TITLE)+":"+dealMessage(NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)+"")+"\n\n";
	         
	             // Only the processed text is spoken; the title is shown but not read out.
	             ttsHandlerController.startSpeak(new String[]{dealMessage(NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)+"")});
	          Configuration cfg=new Configuration.Builder()
	             .setAnimDuration(700)
	             .setDispalyDuration(8000)
	             .setBackgroundColor("#cc2a2a2a")
	             .setTextColor("#ffffff")
	             .setTextPadding(15)
	             .setViewHeight(200)
	             .setTextLines(5)
	             .setTextGravity(Gravity.CENTER)
	             .build();
	           
	          // Shown in the view with id mLyout, with a 700 ms animation, displayed for 8000 ms.
	          NiftyNotificationView.build(this,msg,Effects.slideIn,R.id.mLyout,cfg)
	                   .setOnClickListener(new View.OnClickListener() {
	                       @Override
	                       public void onClick(View view) {
	                       }
	                   })
	                   .show();
	         }
	     }
	}

}
