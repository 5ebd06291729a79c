/*
 * Downloads the car list for one account and replaces that account's stored cars with it.
 * startRequest records the DAO, the account and the listener, which the background parsing task
 * reads after the response arrives. Each car is marked selected if its id matches the currently
 * selected car, ignoring case. When no car is selected, the first car in the list is marked
 * instead. The listener is then told on the main thread whether parsing succeeded.
 */
package com.letv.auto.userinfo.datahelper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.CarBean;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteCarDAO;
import com.letv.auto.userinfo.request.RequestCallback;
import com.letv.auto.userinfo.request.ResponseParameters;
import com.letv.auto.userinfo.request.VolleyRequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarListDataHelper implements RequestCallback{

	private static final LogHelper sLogger = LogHelper.getLogger(GetCarListDataHelper.class.getSimpleName());
	private static final String KEY = "data";
	private static final String path = "/car_info/base/?";
	/**
	 * mDAO and mAccount are set by startRequest and read later by the task. A second startRequest
	 * before the first finishes overwrites them.
	 */
	private LetvAutoSQLiteCarDAO mDAO;
	
	private String mAccount;
	/**
	 * notified when the car list update has finished
	 */
	public interface GetCarListDataHelperCallback{
		void dataupdated(boolean b);
	}
	
	/**
	 * This must not be null, because onPostExecute calls it without a check.
	 */
	private GetCarListDataHelperCallback mListener;
	/**
	 * trigger this method to get car list from server
	 * @param c
	 * @param dao
	 * @param account
	 * @param listener
	 */
	public void startRequest(Context c, LetvAutoSQLiteCarDAO dao, String account, GetCarListDataHelperCallback listener) {
		this.mDAO = dao;
		this.mListener = listener;
		this.mAccount = account;
		VolleyRequestManager.getInstance().carList(path, this, c);
	}

	@Override
	public void onStart(int requestCode) {

	}

	@Override
	public void onSuccess(int requestCode, ResponseParameters params) {
		
		sLogger.v("GetCarListDataHelper onSuccess requestCode="+requestCode+"params = "+params.responseBody);
		AyncJobs ayncJobs = new AyncJobs();
		ayncJobs.execute(new String[]{params.responseBody});
	}

	@Override
	public void onError(int requestCode, ResponseParameters params) {

	}

	@Override
	public void onCancel(int requestCode) {

	}

	@Override
	public void onProgressUpdate(int progress) {

	}
	
	/**
	 * Called before the stored list is deleted and rewritten, so the previous selection carries
	 * over into the new rows.
	 */
	private String getSelectedCarWebId(String currAccount){
		String carWid = mDAO.findCurrentSelectedCarWebId(currAccount);
		return carWid;
	} 
	
	private class AyncJobs extends AsyncTask<String,Void,Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			sLogger.v("GetCarListDataHelper AsyncTask doInBackground");
			JSONObject jsonObjAll;
			try {
				jsonObjAll = new JSONObject(params[0]);
				// A body without "data" returns false and leaves the stored list untouched.
				if(!jsonObjAll.has(KEY)){
					return false;
				} else{
					JSONArray jsonArray = jsonObjAll.getJSONArray(KEY);
					
					String currCar = getSelectedCarWebId(mAccount);
					ArrayList<CarBean> carList = new ArrayList<CarBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						CarBean carB = new CarBean();
						carB.setmCarNum(jsonArray.optJSONObject(i).getString("car_number"));
						carB.setmFrameNum(jsonArray.optJSONObject(i).getString("car_frame_number"));
						carB.setmModelName(jsonArray.optJSONObject(i).getString("car_type"));
						carB.setmMotorNum(jsonArray.optJSONObject(i).getString("car_engine_number"));
						carB.setmWebId(jsonArray.optJSONObject(i).getString("car_id"));
						carB.setmAccount(mAccount);
						// Example: with a stored selection of "AB12" and server ids ["x","ab12"],
						// only the second car is marked "true". With no stored selection, the
						// first car is marked "true". If the stored id matches none of the cars,
						// none is marked selected.
						if(!TextUtils.isEmpty(currCar)){
							if(currCar.equalsIgnoreCase(jsonArray.optJSONObject(i).getString("car_id"))){
								carB.setmSelected("true");
							} else {
								carB.setmSelected("false");
							}
						} else {
							if(i == 0){
								carB.setmSelected("true");
							} else{
								carB.setmSelected("false");
							}
						}
						
						carList.add(carB);
					}

					// An empty array deletes nothing and keeps the stored list, yet the task still
					// returns true.
					if (carList.size() > 0) {
						mDAO.deleteAllItemData(mAccount);
						for (CarBean carbean : carList) {
							mDAO.newCarElement(carbean);
						}
					}
				}
			} catch (JSONException e) {
				// A JSONException raised inside the loop happens before deleteAllItemData, so the
				// stored cars stay intact and false is reported.
				sLogger.v("GetCarListDataHelper JSONException = " + e.getMessage());
				return false;
			}
 
			return true;
		}
		
		@Override 
		protected void onPostExecute(Boolean result) {
			sLogger.v("GetCarListDataHelper AsyncTask onPreExecute");
			super.onPostExecute(result);
			// Runs on the main thread. It reports true also when the server sent an empty list.
			mListener.dataupdated(result);
		}
	}
}
