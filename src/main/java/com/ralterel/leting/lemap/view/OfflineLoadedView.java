/*
 * Shows the downloaded offline map cities and lets the user pick and delete them. On inflation it
 * looks up its child views, then binds a loaded-city list and a checkbox remove list whose rows
 * are read from the shared data provider's loaded-city list, and wires their clicks. A long press
 * switches to edit mode with that city selected, and the cancel, delete and select-all buttons
 * then work on a list of selected city names. Deleting clears the matching download state in the
 * provider, removes the maps through the offline manager and reports back to the registered
 * listener.
 */
package com.ralterel.leting.lemap.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.ralterel.leting.lemap.offline.AmapOfflineLoadedAdapter;
import com.ralterel.leting.lemap.offline.AmapOfflineMapDataProvider;
import com.ralterel.leting.lemap.offline.AmapOfflineRemoveAdapter;
import com.ralterel.leting.lemap.offline.OfflineMapAdapterFactory;
import com.ralterel.leting.lemap.utils.ToastUtil;
import com.ralterel.leting.ui.LeApplication;
import com.letv.auto.app.LetvAlertDialog;
import com.letv.ralterel.cheji.R;
import com.letv.util.LetvLog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class OfflineLoadedView extends FrameLayout implements View.OnClickListener {

	private static final String TAG = "LetvAuto.Map." + OfflineLoadedView.class.getSimpleName();
	private static final boolean DEBUG = true;
	private TextView mBtnCancel;
	private TextView mBtnRemove;
	private TextView mBtnSelectAll;
	private ListView mLoadedList;
	private ListView mRemoveList;
	private RelativeLayout mRlEdit;
	private AmapOfflineLoadedAdapter mLoadedAdapter;
	private AmapOfflineMapDataProvider mDataProvider;
	private List<OfflineMapCity> mLoadedCityList;
	private AmapOfflineRemoveAdapter mRemoveAdapter;
	private List<OfflineMapCity> mBigCityList;
	private OfflineMapManager mOfflineManager;
	/**
	 * Names of the cities ticked in edit mode. Selection is matched by city name rather than by
	 * object, and the list starts empty once initRemoveData runs.
	 */
	private List<String> mSelectCityList;
	/**
	 * LOAD_MODE and EDIT_MODE are the mode values switchOfflineMode acts on.
	 */
	public static final int LOAD_MODE = 0;
	public static final int EDIT_MODE = 1;
	/**
	 * Receives row taps and the end of a delete, and is called directly in both cases, so it must
	 * be registered before either can happen.
	 */
	private OfflineLoadedViewEventListener mOfflineLoadedViewEventListener;
	private LetvAlertDialog mAlertDialog;

	public OfflineLoadedView(Context context) {
		super(context);
	}

	public OfflineLoadedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OfflineLoadedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Child views must be looked up first, because both init methods attach adapters and
		// listeners to them.
		initViews();
		initLoadedData();
		initRemoveData();
	}

	/**
	 * 初始化删除Adapter数据
	 */
	private void initRemoveData() {
		mSelectCityList = new ArrayList<String>();

		mRemoveAdapter = OfflineMapAdapterFactory.getAmapOfflineRemoveAdapter(getContext());
		mRemoveList.setAdapter(mRemoveAdapter);
		mRemoveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mLoadedCityList, so rows of the remove list must stay in
				// the same order as that list.
				String cityName = mLoadedCityList.get(position).getCity();
				
				CheckBox cb_status = (CheckBox) view.findViewById(R.id.select_cb);
				// Toggles the tapped city, so a second tap on the same row unticks it and drops
				// its name.
				if(mSelectCityList.contains(cityName)){
					cb_status.setChecked(false);
					mSelectCityList.remove(cityName);
				} else {
					mSelectCityList.add(cityName);
					cb_status.setChecked(true);
				}

				LetvLog.d(TAG, "mRemoveList onItemClick cityName = " + cityName);
				// The label flips to deselect-all only when every city is ticked and there is more
				// than one city. With a single city it stays select-all, which matches the
				// disabled button set on long press.
				if (mLoadedCityList.size() > 1
						&& mSelectCityList.size() == mLoadedCityList.size()) {
					mBtnSelectAll.setText(R.string.map_disselect_all);
				} else {
					mBtnSelectAll.setText(R.string.map_select_all);
				}
				mRemoveAdapter.setSelectCityList(mSelectCityList);
			}

		});
	}

	/**
	 * 初始化已下载City列表
	 */
	private void initLoadedData() {
		mDataProvider = AmapOfflineMapDataProvider.getInstance();
		mOfflineManager = mDataProvider.getOfflineManager();
		// The loaded and big city lists, and the offline manager, all come from the provider
		// singleton.
		mLoadedCityList = mDataProvider.getLoadedCityList();
		mBigCityList = mDataProvider.getBigCityList();
		
		mLoadedAdapter = OfflineMapAdapterFactory.getAmapOfflineLoadedAdapter(getContext());

		mLoadedList.setAdapter(mLoadedAdapter);
		mLoadedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LetvLog.d(TAG, "mLoadedList onItemClick name =" + mLoadedCityList.get(position).getCity() + "state = "
						+ mLoadedCityList.get(position).getState() + " isStart = " +mDataProvider.isStart);
				// A tap on a loaded row is handed to the listener along with the city object, and
				// this view does nothing else with it.
				mOfflineLoadedViewEventListener.onItemButtonClick(mLoadedCityList
						.get(position));
			}

		});

		mLoadedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				LetvLog.d(
						TAG,
						"mLoadedList onItemLongClick position = " + position
								+ " name = "
								+ mLoadedCityList.get(position).getCity());
				// A long press starts a fresh selection holding only the pressed city. For
				// example, pressing the second of three rows leaves one ticked name and the label
				// reading select-all.
				mSelectCityList.clear();
				mSelectCityList.add(mLoadedCityList.get(position).getCity());
				mRemoveAdapter.setSelectCityList(mSelectCityList);
				mRemoveAdapter.notifyDataSetChanged();
				mBtnSelectAll.setText(R.string.map_select_all);

				// With zero or one city there is nothing more to select, so select-all is made
				// unclickable and dimmed.
				if (mLoadedCityList.size() <= 1) {
					mBtnSelectAll.setClickable(false);
					mBtnSelectAll.setTextColor(getResources().getColor(R.color.tran_white));
				} else {
					mBtnSelectAll.setClickable(true);
					mBtnSelectAll.setTextColor(getResources().getColor(com.letv.auto.res.R.color.white));
				}

				switchOfflineMode(OfflineLoadedView.EDIT_MODE);
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}

		});
	}

	private void initViews() {
		mLoadedList = (ListView) findViewById(R.id.list);
		mRemoveList = (ListView) findViewById(R.id.remove_list);

		mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnCancel.setTypeface(LeApplication.typeFace);
		mBtnRemove = (TextView) findViewById(R.id.btn_delete);
		mBtnRemove.setOnClickListener(this);
		mBtnRemove.setTypeface(LeApplication.typeFace);
		mBtnSelectAll = (TextView) findViewById(R.id.btn_select_all);
		mBtnSelectAll.setOnClickListener(this);
		mBtnSelectAll.setTypeface(LeApplication.typeFace);

		mRlEdit = (RelativeLayout) findViewById(R.id.rl_edit);
	}

	@Override
	public void onClick(View view) {
		if (mBtnCancel == view) {
			switchOfflineMode(OfflineLoadedView.LOAD_MODE);
		} else if (mBtnRemove == view) {
			// An empty selection only shows a toast. Otherwise a confirmation dialog is built, and
			// deletion happens only in its positive button.
			if (mSelectCityList != null && mSelectCityList.size() == 0) {
				ToastUtil.show(getContext(), R.string.map_offline_not_select_any_city);
			} else {
				mAlertDialog = new LetvAlertDialog.Builder(getContext())
				.setMessage(R.string.map_sure_to_delete)
				.setNegativeButton(getContext().getString(R.string.map_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mAlertDialog.dismiss();
					}
				}).setPositiveButton(getContext().getString(R.string.map_delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The loop runs over a copy because matching cities are removed from
						// mLoadedCityList inside it, which would shift the indexes of the live
						// list.
						List<OfflineMapCity> copyCityList = new ArrayList<OfflineMapCity>();
						copyCityList.addAll(mLoadedCityList);
						for (int i = 0; i < copyCityList.size(); i++) {
							String city = copyCityList.get(i).getCity();
							if (mSelectCityList.contains(city)) {
								
								// If the city being deleted is the one downloading, the provider's
								// started flag and loading name are cleared.
								if (mDataProvider.mLoadingCityName != null
										&& copyCityList.get(i).getCity().equals(mDataProvider.mLoadingCityName)) {
									mDataProvider.isStart = false;
									mDataProvider.mLoadingCityName = null;
								}
								
								// Likewise, the provider forgets it as the paused city.
								if (mDataProvider.mPauseCity != null
										&& mDataProvider.mPauseCity.equals(copyCityList.get(i).getCity())) {
									mDataProvider.mPauseCity = null;
								}
								
								mLoadedCityList.remove(copyCityList.get(i));
								
								mOfflineManager.remove(copyCityList.get(i).getCity());
								
								// State and completion are reset to zero on the city object
								// itself, so any other list holding that same object also sees it
								// as reset.
								copyCityList.get(i).setState(0);
								copyCityList.get(i).setCompleteCode(0);
								
								//如果删除的是省，那么其下的地级市状态全部reset
								if (mDataProvider.getProvinceMap().get(copyCityList.get(i).getCity()) != null) {
									if (DEBUG) {
										LetvLog.d(TAG, "deleted city is province, we will recover city list state");
									}
									// The province map gives a key into the city map, and every
									// city listed under that key gets the same zero reset.
									List<OfflineMapCity> offlineMapCityList = mDataProvider.getCityMap().get(
											mDataProvider.getProvinceMap().get(copyCityList.get(i).getCity()));

									if (offlineMapCityList != null) {
										for (int j = 0; j < offlineMapCityList.size(); j++) {
											if (DEBUG) {
												LetvLog.d(TAG, "offlineMapCityList " + offlineMapCityList.get(j).getCity());
											}
											offlineMapCityList.get(j).setState(0);
											offlineMapCityList.get(j).setCompleteCode(0);
										}
									}
								}
							}
						}
						// After the loop, the selection is emptied, the listener is told the
						// delete is complete, and the view returns to the loaded list.
						mSelectCityList.clear();
						mRemoveAdapter.setSelectCityList(mSelectCityList);
						mOfflineLoadedViewEventListener.onCompleteDelete();
						switchOfflineMode(OfflineLoadedView.LOAD_MODE);
					}
				}).create();
				mAlertDialog.show();
				mAlertDialog.setMessage(getContext().getString(R.string.map_confirm_delete_offline_map));
				mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(com.letv.auto.res.R.drawable.letv_default_btn_red);
			}
		} else if (mBtnSelectAll == view) {
			// Only the counts are compared. With 3 cities and 3 ticked it clears the selection;
			// with 2 of 3 ticked it ticks all 3 by name.
			if (mSelectCityList.size() == mLoadedCityList.size()) {
				mSelectCityList.clear();
				mBtnSelectAll.setText(R.string.map_select_all);
			} else {
				mSelectCityList.clear();
				for (int i = 0; i < mLoadedCityList.size(); i++) {
					mSelectCityList.add(mLoadedCityList.get(i).getCity());
				}
				mBtnSelectAll.setText(R.string.map_disselect_all);
			}
			mRemoveAdapter.setSelectCityList(mSelectCityList);
			// The remove list is redrawn so every checkbox follows the new selection.
			mRemoveAdapter.notifyDataSetChanged();
		}
	}

	public void registerOfflineLoadedViewEventListener(
			OfflineLoadedViewEventListener offlineLoadedViewEventListener) {
		mOfflineLoadedViewEventListener = offlineLoadedViewEventListener;
	}

	public void unregisterOfflineLoadedViewEventListener() {
		mOfflineLoadedViewEventListener = null;
	}

	/**
	 * 刷新Adapter数据
	 */
	public void refreshData() {
		// Both adapters are redrawn. Call this after the provider's city data changes.
		mLoadedAdapter.notifyDataSetChanged();
		mRemoveAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置已下载界面状态
	 * 
	 * @param mode
	 *            LOAD_MODE | EDIT_MODE
	 */
	public void switchOfflineMode(int mode) {
		// Shows either the loaded list or the edit panel, never both. Any other mode value leaves
		// visibility unchanged.
		switch (mode) {
		case OfflineLoadedView.LOAD_MODE:
			mLoadedList.setVisibility(View.VISIBLE);
			mRlEdit.setVisibility(View.GONE);
			break;
		case OfflineLoadedView.EDIT_MODE:
			mLoadedList.setVisibility(View.GONE);
			mRlEdit.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Callbacks for a tap on a row in the loaded list and for the end of a confirmed delete.
	 */
	public interface OfflineLoadedViewEventListener {
		public void onItemButtonClick(OfflineMapCity city);

		public void onCompleteDelete();
	}
}
