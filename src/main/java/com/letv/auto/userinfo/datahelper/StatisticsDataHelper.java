/*
 * Fetches a car's driving statistics for the current account at most once per calendar day, as
 * judged by the local table, and stores them there. startRequest sets the shared fields (DAO,
 * account uid, car web id, today's date). When the DAO reports no row for that triple today, it
 * sends a statistics request with this object as the callback. onSuccess passes the response body
 * to a background task, which parses it into a StatisticsBean and inserts or updates the row.
 * startRequest must run before a response arrives, because the task reads those fields.
 */
package com.letv.auto.userinfo.datahelper;

import android.content.Context;
import android.os.AsyncTask;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.StatisticsBean;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteStatisticsDAO;
import com.letv.auto.userinfo.request.RequestCallback;
import com.letv.auto.userinfo.request.ResponseParameters;
import com.letv.auto.userinfo.request.VolleyRequestManager;
import com.letv.auto.userinfo.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsDataHelper implements RequestCallback{
	private static final LogHelper sLogger = LogHelper.getLogger(StatisticsDataHelper.class.getSimpleName());
	private static final String DATA = "data";
	/**
	 * Joined with the car web id and a trailing '?': web id 42 gives '/car_info/data/42?', which
	 * VolleyRequestManager appends after the car host and '/api/v1'.
	 */
	private String PATH = "/car_info/data/";
	private String mCurrAccountUid;
	private String mCurrCarWebid;
	private String mDate;
	private LetvAutoSQLiteStatisticsDAO mDAO;
	public StatisticsDataHelper(){
		
	}
	
	public void startRequest(String carWebid ,Context context){
		mDAO = new LetvAutoSQLiteStatisticsDAO(context);
		sLogger.v("AccountDataHelper new instance!");
		if(null == mDAO) {
			sLogger.v("StatisticsDataHelper mDAO NULL!");
			mDAO.createStatisticsTable();
		} else {
			sLogger.v("StatisticsDataHelper mDAO not NULL!");
		}
		mCurrAccountUid = (new LetvAutoSQLitAccountDAO(context)).getCurrentAccountUID();
		mCurrCarWebid = carWebid;
		// Today's date feeds both the existence check and the stored bean, so each day is checked
		// separately.
		mDate = DateUtils.getSimplesDateYMD2(System.currentTimeMillis());
		// Any result other than -1 counts as an existing record for this account, car and date,
		// and then no request is sent.
		if(mDAO.getExistElementRecordedToday(mCurrAccountUid, mCurrCarWebid, mDate) != -1){
			sLogger.v("StatisticsDataHelper this car under this account has been recorded already!");
		} else {
			sLogger.v("StatisticsDataHelper this car under this account has not been recorded! web request!");
			VolleyRequestManager.getInstance().statisticsRequest(PATH + mCurrCarWebid + "?", this, context);
		}
	}

	
	private class AyncJobs extends AsyncTask<String, Void, StatisticsBean>{

		@Override
		protected StatisticsBean doInBackground(String... params) {
			try {
				// Any JSONException is caught below, and the task then returns null with nothing
				// written; this includes a missing 'data' object or 'province_list' array. Missing
				// scalar fields become empty strings through optString instead.
				JSONObject jobj = new JSONObject(params[0]);
				JSONObject jsonData = jobj.getJSONObject(DATA);
				if(jsonData != null){
					StatisticsBean sb = new StatisticsBean();
					sb.setmAccount(mCurrAccountUid);
					sb.setmCarWebId(mCurrCarWebid);
					sb.setmRecordTime(mDate);
					sb.getmFuel().setmAverage(jsonData.optString("avg_oil_wear"));
					sb.getmFuel().setmAverageModel(jsonData.optString("oil_wear_car_type"));
					sb.getmFuel().setmRanking(jsonData.optString("order_oil_wear"));
					JSONArray province_list = jsonData.getJSONArray("province_list");
					// An empty list gives null from optJSONObject(0) and leaves the favourite
					// position unset; otherwise the first entry's province_id is used.
					if(province_list != null && province_list.optJSONObject(0) != null){
						sb.getmMileage().setmFavorPosition(province_list.optJSONObject(0).getString("province_id"));
					}			
					sb.getmMileage().setmPassCity(jsonData.optString("city_count"));
					sb.getmMileage().setmPassProvince(jsonData.optString("provinec_count"));
					sb.getmMileage().setmTotalMile(jsonData.optString("mileage"));
					sb.getmMileage().setmTotalTime(jsonData.optString("drive_time"));
					sb.getmHabit().setmAverageSpeed(jsonData.optString("avg_speed"));
					sb.getmHabit().setmDailyMile(jsonData.optString("avg_mileage_day"));
					sb.getmHabit().setmDailyTime(jsonData.optString("avg_drive_time"));
					sb.getmHabit().setmMaxSpeed(jsonData.optString("max_speed"));
					sb.getmHabit().setmSpeedDownSoonNum(jsonData.optString("revving_down_count"));
					sb.getmHabit().setmSpeedUpSoonNum(jsonData.optString("revving_up_count"));
					// An existing row's id (-1 when none) is copied onto the bean so the update
					// targets that row; otherwise a new row is inserted.
					int id = getCurrentIdIfExistedCurrentCar(sb);
					if(id != -1){
						sb.setId(id);
						mDAO.updateStatisticsElement(sb);
					} else {
						mDAO.newStatisticsElement(sb);
					}
					return sb;
				}
			} catch (JSONException e) {
				sLogger.v("StatisticsDataHelper  JSONException = "+ e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(StatisticsBean result) {
			sLogger.v("StatisticsDataHelper AsyncTask onPreExecute");
			super.onPostExecute(result);
		}
		
	}

	@Override
	public void onStart(int requestCode) {
	}

	@Override
	public void  onSuccess(int requestCode, ResponseParameters params) {
		sLogger.v("StatisticsDataHelper onSuccess requestCode="+requestCode + "params = "+ params.responseBody);
		AyncJobs jobs = new AyncJobs();
		jobs.execute(params.responseBody);
	}

	/**
	 * A failed request stores nothing, so a later startRequest on the same day still finds no
	 * record and requests again.
	 */
	@Override
	public void onError(int requestCode, ResponseParameters params) {
		
	}

	@Override
	public void onCancel(int requestCode) {
		
	}

	@Override
	public void onProgressUpdate(int requestCode) {
		
	}
	
	private int getCurrentIdIfExistedCurrentCar(StatisticsBean sb){
		return mDAO.getCurrentIdIfExistedCurrentCar(sb);
	}

}
