/*
 * Fetches the driving records of the current account's selected car from the server and stores
 * them locally. startRequest looks up the account UID and the selected car's web id through the
 * account and car DAOs and keeps both in fields. It then sends a request whose query is
 * car_id=<car>. On success, the response body goes to a background task. That task turns each
 * entry of the "data" array into a record bean tagged with the same account and car, and inserts
 * each one. The task reads the fields set in startRequest, so startRequest must run first.
 */
package com.letv.auto.userinfo.datahelper;

import android.content.Context;
import android.os.AsyncTask;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.DrivingRecordBean;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteCarDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteDrivingRecordDAO;
import com.letv.auto.userinfo.request.RequestCallback;
import com.letv.auto.userinfo.request.ResponseParameters;
import com.letv.auto.userinfo.request.VolleyRequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrivingRecordDataHelper implements RequestCallback{

	private static final LogHelper sLogger = LogHelper.getLogger(DrivingRecordDataHelper.class.getSimpleName());
	private static final String PATH = "/drive/info?";
	private static final String CAR_ID_KEY = "car_id";
	private static final String DATA = "data";
	private static final String INDEX_KEY = "index";
	private static final String COUNT_KEY = "count";
	private static final String OPERATE_KEY = "operate";
	private static final int SERVICE_LOAD_JOB = 0;
	private static final int USER_REFRESH_JOB = 1;
	private static final int USER_LOAD_MORE_JOB = 2;
	/**
	 * Stays -1 until a request starts, then holds SERVICE_LOAD_JOB.
	 */
	private int mCurrJob = -1;
	private LetvAutoSQLiteDrivingRecordDAO mDAO;
	/**
	 * Both fields are filled in startRequest and later read by the background task to tag every
	 * parsed record.
	 */
	private String mCurrAccountUid ;
	private String mCurrCar;
	
	public void startRequest(String carWebid,Context context){
		this.mDAO = new LetvAutoSQLiteDrivingRecordDAO(context);
		mCurrAccountUid = new LetvAutoSQLitAccountDAO(context)
				.getCurrentAccountUID();
		mCurrCar = new LetvAutoSQLiteCarDAO(context).findCurrentSelectedCarWebId(mCurrAccountUid);
		sLogger.v("DrivingRecordDataHelper new instance!");
		if(this.mDAO == null){
			sLogger.v("DrivingRecordDataHelper mDAO NULL!");
			mDAO.createDrivingRecordTable();
		} else{
			sLogger.v("DrivingRecordDataHelper mDAO not NULL!");
		}
		
		mCurrJob = SERVICE_LOAD_JOB;
		StringBuffer sb = new StringBuffer();
		sb.append(CAR_ID_KEY).append("=").append(this.mCurrCar);
		String router = sb.toString().replace("\\s+","").trim();
		sLogger.v("PATH = /drive/info?"+"router"+router);
		// The path "/drive/info?" and the query string are passed separately. This object receives
		// the request's callbacks.
		VolleyRequestManager.getInstance().drivingRecordRequest(PATH, router, this, context);
	}
	@Override
	public void onStart(int requestCode) {

	}

	@Override
	public void onSuccess(int requestCode, ResponseParameters params) {
		// The body is parsed and stored by the task below, off the thread that delivers this
		// callback.
		sLogger.v("DrivingRecordDataHelper onSuccess requestCode="+requestCode+"params = "+params.responseBody);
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
	 * Parses the response into record beans and inserts them. It returns nothing, so no caller is
	 * told when the work finishes.
	 */
	private class AyncJobs extends AsyncTask<String,Void,Void>{

		@Override
		protected Void doInBackground(String... params) {
			sLogger.v("TrafficRuleLimitedDataHelper AsyncTask doInBackground");
			try {
				// A body that is not JSON, has no "data" array, or has an entry missing a required
				// field throws JSONException. The exception is logged and ends the task. Nothing
				// is inserted in that case, because insertion starts only after the whole loop
				// completes.
				JSONObject jsonObjAll = new JSONObject(params[0]);
				JSONArray jsonArray = jsonObjAll.getJSONArray(DATA);
				ArrayList<DrivingRecordBean> recordList = new ArrayList<DrivingRecordBean>();

				for (int i = 0; i < jsonArray.length(); i++) {
					DrivingRecordBean record = new DrivingRecordBean();
					record.setmAccount(mCurrAccountUid);
					record.setmCarWebId(mCurrCar);
					// trajectory_chart is read with optString, so a missing value becomes an empty
					// string instead of failing the parse.
					record.setmImageUrl(jsonArray.optJSONObject(i).optString("trajectory_chart"));
					record.setmTimeStart(jsonArray.optJSONObject(i).getString("start_time"));
					record.setmTimeEnd(jsonArray.optJSONObject(i).getString("end_time"));
					record.setmPositionStart(jsonArray.optJSONObject(i).getString("start_location"));
					record.setmPositionEnd(jsonArray.optJSONObject(i).getString("end_location"));
					record.setmStatus(jsonArray.optJSONObject(i).getString("status"));
					record.setmDataId(jsonArray.optJSONObject(i).getInt("travel_id"));
					recordList.add(record);
				}

				// Rows are only added here. Nothing is removed first, so each load calls
				// newDrivingRecordElement again for entries it has already seen.
				if (recordList.size() > 0) {
					for (DrivingRecordBean bean : recordList) {
						mDAO.newDrivingRecordElement(bean);
					}
				}
			} catch (JSONException e) {
				sLogger.v("JSONException = " + e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			sLogger.v("AsyncTask onPreExecute");
			super.onPostExecute(result);
		}
		
	}
}
