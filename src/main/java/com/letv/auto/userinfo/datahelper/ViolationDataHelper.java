/*
 * Syncs the violation-query reference data (a version number, a province/city list, field
 * templates and a city-to-field mapping) from a remote service into local SQLite tables, then
 * queries and stores the traffic violations of one car in one city. The work is a chain of steps
 * driven by the currentStep field: each start method sets a step and sends a request, and the
 * single mRequestCallback reads currentStep to decide how to handle the response and which request
 * to send next. Parsing and database writes run in AsyncTask subclasses, whose onPostExecute moves
 * the chain on or reports through checkJobDoneCallback. Any response with STATUS 4 carries a
 * server time, which is used to rebuild the appKey before the same step is sent again.
 */
package com.letv.auto.userinfo.datahelper;

import android.content.Context;
import android.os.AsyncTask;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.CarBean;
import com.letv.auto.userinfo.beans.CityBean;
import com.letv.auto.userinfo.beans.CityTemplateBean;
import com.letv.auto.userinfo.beans.MappingCityBean;
import com.letv.auto.userinfo.beans.ViolationBean;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLitCityListDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLitCityTemplateDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLitMappingCityDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteCarDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteViolationDAO;
import com.letv.auto.userinfo.request.RequestCallback;
import com.letv.auto.userinfo.request.ResponseParameters;
import com.letv.auto.userinfo.request.VolleyRequestManager;
import com.letv.auto.userinfo.utils.DateUtils;
import com.letv.auto.userinfo.utils.SharedPreferenceHelper;
import com.lib.dha.authentication.WZAuthentication;
import com.lib.dha.authentication.utils.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All progress lives in instance fields shared by the start methods, the parsers and the request
 * callback, so one instance follows a single chain at a time; starting another while a request is
 * pending overwrites currentStep and changes how the pending response is handled.
 */
public class ViolationDataHelper {
	/**
	 * Codes passed to JobFailed: 1 when a step 2 to 4 response throws while being read, 2 on any
	 * request error or cancel, 3 when the city list can't be stored, 4 when the templates can't be
	 * stored, 5 when the city has no mapped parameters, 6 when the violation JSON fails to parse.
	 */
	public static final int Failed_TYPE_1 = 1;
	public static final int Failed_TYPE_2 = 2;
	public static final int Failed_TYPE_3 = 3;
	public static final int Failed_TYPE_4 = 4;
	public static final int Failed_TYPE_5 = 5;
	public static final int Failed_TYPE_6 = 6;
	public static final int Failed_TYPE_7 = 7;

	/**
	 * jobsDone and JobFailed(6) are reached after the violations are parsed, but JobFailedAtStep4
	 * and JobFailed(6) are called from the parser, which runs inside AsyncTask.doInBackground and
	 * so off the main thread.
	 */
	public interface checkJobDoneCallback {
		public void jobsDone();

		public void JobFailedAtStep4(String errorMessage);

		public void JobFailed(int errorType);
	}

	private static final LogHelper sLogger = LogHelper
			.getLogger(ViolationDataHelper.class.getSimpleName());

	public static final String ACCOUNT = "account";
	public static final String CARNUM = "carnum";
	private static final String WZCXARRAY = "WZCX";

	/**
	 * JSON keys of the city list response: a "provinces" array whose entries hold province fields,
	 * a city count and, when that count is not 0, a nested "cities" array.
	 */
	private static final String CURVERSION = "version";
	private static final String CITYLIST = "provinces";
	private static final String CITYA = "avaliable";
	private static final String CITYALIST = "cities";
	private static final String CITYPROVNAME = "provname";
	private static final String CITYPROVCODE = "provcode";
	private static final String CITYNAME = "cityname";
	private static final String CITYCODE = "citycode";
	private static final String CITYNUM = "djsnum";

	/**
	 * Top-level arrays of the template response: field definitions keyed by id, and the mapping
	 * from city code to the ids of the fields that city needs.
	 */
	private static final String TEMPLATE_BP = "basicParam";
	private static final String TEMPLATE_CM = "cityMapping";

	// template parameter ids
	private static final int EVIN = 6;
	private static final int ENGINE_NUM = 4;
	private static final int EUSER_NAME = 8;
	private static final int EPASSWORD = 9;
	private static final int EUSER_IDENTITY_NUM = 7;
	private static final int ECAR_TYPE = 5;
	/**
	 * When a city's mapping contains this id, ECAR_BELONG and ECAR_PART are added as well, so the
	 * plate is also sent split into its two parts.
	 */
	private static final int CAR_NUM = 1;
	private static final int ECAR_BELONG = 2;
	private static final int ECAR_PART = 3;
	private static final int ECAR_INFO1 = 10;
	private static final int ECAR_INFO2 = 11;
	private static final int ECAR_INFO3 = 12;
	private static final int ECAR_INFO4 = 13;
	private static final int ECAR_INFO5 = 14;

	/**
	 * The first three paths take the URL-encoded appKey appended to the query string; the
	 * violation query sends its appKey inside the parameter map.
	 */
	private static final String VERSIONNUM = "/v1/violation/getcurrentversion?appKey=";
	private static final String CITY_LIST = "/v1/violation/avaliableCity?appKey=";
	private static final String CITY_TEMPLATE = "/v1/violation/getShowtemplate?appKey=";
	private static final String CITY_VIOLATION = "/v1/violation/querybycity";

	private Context mContext;

	private LetvAutoSQLitCityListDAO mCityListDAO;
	private LetvAutoSQLitCityTemplateDAO mCityTemplateDAO;
	private LetvAutoSQLitMappingCityDAO mMappingCityDAO;
	private LetvAutoSQLiteViolationDAO mViolationDAO;

	/**
	 * Which response the next onSuccess expects: 1 version, 2 city list, 3 templates, 4
	 * violations, -1 idle. onSuccess ignores responses that arrive while it is -1.
	 */
	private int currentStep = -1;
	/**
	 * Server version read at step 1; it is written to preferences only after the templates are
	 * stored, so a chain that fails earlier leaves the saved version unchanged and the next query
	 * syncs again.
	 */
	private int curVerNum = -1;

	private String mAppKey = null;
	/**
	 * Only the four-argument startRequestCityQuery sets this; it is the name used to look up the
	 * city code.
	 */
	private String mCity;
	private CarBean mCurrCarBean = null;
	private String mCurrAccountUid;

	private checkJobDoneCallback mCallback = null;

	/**
	 * Set when a query had to start a full sync first, so that the template step goes on to the
	 * violation query once the tables are written.
	 */
	private boolean mIsRequestFromModule = false;

	/**
	 * start request
	 */
	public void startRequest(Context context) {
		// Runs the full sync from step 1; it does not create the violation DAO or load a car, so
		// on its own it ends after the templates are stored.
		mContext = context;
		this.mAppKey = this.generateAppkeyWithUTF8(null, context);
		mCityListDAO = new LetvAutoSQLitCityListDAO(context);
		mCityTemplateDAO = new LetvAutoSQLitCityTemplateDAO(context);
		mMappingCityDAO = new LetvAutoSQLitMappingCityDAO(context);

		// currentStep must be set before the request goes out, since the shared callback decides
		// what the response is by reading it.
		currentStep = 1;
		VolleyRequestManager.getInstance().cityListVersionRequest(
				VERSIONNUM + mAppKey, mRequestCallback, context);
	}

	/**
	 * query violations of the given car
	 *
	 * @param carId
	 * @param context
	 */
	public void startRequestCityQuery(String carId, Context context) {
		mContext = context;
		this.mAppKey = this.generateAppkeyWithUTF8(null, context);
		mCityListDAO = new LetvAutoSQLitCityListDAO(context);
		mCityTemplateDAO = new LetvAutoSQLitCityTemplateDAO(context);
		mMappingCityDAO = new LetvAutoSQLitMappingCityDAO(context);
		mViolationDAO = new LetvAutoSQLiteViolationDAO(context);
		LetvAutoSQLiteCarDAO carDao = new LetvAutoSQLiteCarDAO(context);

		// The car row and the current account UID are read once here and used later both to build
		// the query and to replace the stored violations.
		mCurrCarBean = carDao.findCarElement(carId);
		ViolationDataHelper.sLogger
				.d("startRequestCityQuery mCurrCarBean is null="
						+ (mCurrCarBean == null));
		LetvAutoSQLitAccountDAO accountDao = new LetvAutoSQLitAccountDAO(
				context);
		mCurrAccountUid = accountDao.getCurrentAccountUID();

		// Skips the version check and uses whatever city tables are already stored. The city is
		// the one an earlier four-argument query on this helper set, as this overload takes none.
		this.directQueryCityViolationResult(null);
	}

	/**
	 * query violations of the given car in the given city
	 *
	 * @param context
	 * @param carid
	 * @param city
	 * @param callback
	 */
	public void startRequestCityQuery(Context context, String carid,
			String city, checkJobDoneCallback callback) {
		mCallback = callback;
		mCity = city;
		mContext = context;
		this.mAppKey = this.generateAppkeyWithUTF8(null, context);
		mCityListDAO = new LetvAutoSQLitCityListDAO(context);
		mCityTemplateDAO = new LetvAutoSQLitCityTemplateDAO(context);
		mMappingCityDAO = new LetvAutoSQLitMappingCityDAO(context);
		mViolationDAO = new LetvAutoSQLiteViolationDAO(context);
		LetvAutoSQLiteCarDAO carDao = new LetvAutoSQLiteCarDAO(context);

		mCurrCarBean = carDao.findCarElement(carid);
		ViolationDataHelper.sLogger
				.d("startRequestCityQuery mCurrCarBean is null="
						+ (mCurrCarBean == null));
		LetvAutoSQLitAccountDAO accountDao = new LetvAutoSQLitAccountDAO(
				context);
		mCurrAccountUid = accountDao.getCurrentAccountUID();

		// A saved version of 0 means no full sync has finished, or a template failure reset it, so
		// the sync runs first; any other value means the tables exist and the query goes straight
		// out.
		int tempVersion = SharedPreferenceHelper.getShareInt(context,
				"cur_city_list_version");
		if (tempVersion != 0) {
			this.directQueryCityViolationResult(null);
		} else {
			// The flag makes AyncGetCityTemplateJobs call directQueryCityViolationResult once the
			// sync has stored the templates.
			mIsRequestFromModule = true;
			currentStep = 1;
			this.startRequest(context);
		}
	}

	/**
	 * generate Appkey
	 * 
	 * @param serviceTime
	 */

	public String generateAppkeyWithUTF8(String serviceTime, Context context) {
		// A null serviceTime means the local clock, formatted as "yyyy-MM-dd HH:mm:ss"; a status 4
		// response supplies the server time instead so the key matches the server's clock.
		String date = serviceTime;
		if (date == null) {
			date = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		}
		WZAuthentication authentication = new WZAuthentication();
		byte[] authData = authentication.Authentication(context, date);
		// The authentication bytes are Base64-encoded, then URL-encoded because this key is
		// appended to a query string; if the encoding is not supported, the plain Base64 text is
		// returned.
		String appKey = Base64Util.encode(authData);
		try {
			appKey = URLEncoder.encode(appKey, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		sLogger.d("ViolationDataHelper serviceTime : " + serviceTime);
		sLogger.d("ViolationDataHelper sohu created appKey : " + appKey);
		return appKey;
	}

	/**
	 * Same key as generateAppkeyWithUTF8 but without URL encoding; directQueryCityViolationResult
	 * uses it because there the key goes into the request's parameter map, not into the URL.
	 */
	public String generateAppkey(String serviceTime, Context context) {
		String date = serviceTime;
		if (date == null) {
			date = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		}
		WZAuthentication authentication = new WZAuthentication();
		byte[] authData = authentication.Authentication(context, date);
		String appKey = Base64Util.encode(authData);
		sLogger.d("ViolationDataHelper sohu created appKey : " + appKey);
		sLogger.d("ViolationDataHelper serviceTime : " + serviceTime);
		return appKey;
	}

	/**
	 * parseCityListJson to get data
	 * 
	 * @param response
	 * @return boolean
	 */
	private boolean parseCityListJson(String response) {
		boolean success = false;
		try {
			JSONObject agentOfobj = new JSONObject(response);
			JSONObject obj = agentOfobj.optJSONObject("data");

			// A missing STATUS throws JSONException, which the catch below turns into false.
			int status = obj.getInt("STATUS");
			if (obj != null && status == 0) {

				JSONArray array = obj.optJSONArray(CITYLIST);

				ArrayList<CityBean> citylist = new ArrayList<CityBean>();
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						// A province whose city count is 0 becomes one row that uses the province
						// code and name as its city fields; otherwise each entry of its "cities"
						// array becomes a row under that province. For example, one province with
						// count 0 and one with three cities give four rows.
						if (array.getJSONObject(i).optInt(CITYNUM) == 0) {
							CityBean cb = new CityBean();
							cb.setmProvcode(array.getJSONObject(i).optString(
									CITYPROVCODE));
							cb.setmProvname(array.getJSONObject(i).optString(
									CITYPROVNAME));
							cb.setmCitycode(array.getJSONObject(i).optString(
									CITYPROVCODE));
							cb.setmCityname(array.getJSONObject(i).optString(
									CITYPROVNAME));
							cb.setmAvaliable(array.getJSONObject(i).optString(
									CITYA));
							citylist.add(cb);
						} else {
							JSONArray arrayCity = array.getJSONObject(i)
									.getJSONArray(CITYALIST);
							if (arrayCity != null && arrayCity.length() > 0) {
								for (int j = 0; j < arrayCity.length(); j++) {
									CityBean cb = new CityBean();
									cb.setmProvcode(array.getJSONObject(i)
											.optString(CITYPROVCODE));
									cb.setmProvname(array.getJSONObject(i)
											.optString(CITYPROVNAME));
									cb.setmCitycode(arrayCity.getJSONObject(j)
											.optString(CITYCODE));
									cb.setmCityname(arrayCity.getJSONObject(j)
											.optString(CITYNAME));
									cb.setmAvaliable(arrayCity.getJSONObject(j)
											.optString(CITYA));
									citylist.add(cb);
								}
							}
						}
					}
					// The old table is replaced only after the whole response parsed; a non-zero
					// status or an empty array returns false and keeps the stored rows.
					mCityListDAO.deleteAllItemData();
					mCityListDAO.newCityListElement(citylist);
					for (int i = 0; i < citylist.size(); i++) {
						sLogger.d("getmCityname : "
								+ citylist.get(i).getmCityname());
					}
					success = true;
				} else {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (JSONException e) {
			success = false;
		}
		return success;
	}

	/**
	 * parse City Template Json
	 *
	 * @param response
	 * @return
	 */
	private boolean parseCityTemplateJson(String response) {
		boolean success = false;
		try {
			JSONObject agentOfobj = new JSONObject(response);
			JSONObject obj = agentOfobj.optJSONObject("data");
			int status = obj.getInt("STATUS");
			if (obj != null && status == 0) {
				// Each field definition's "name" becomes the request parameter name that
				// directQueryCityViolationResult later looks up by id.
				JSONArray array = obj.optJSONArray(TEMPLATE_BP);
				JSONArray arrays = null;

				ArrayList<CityTemplateBean> templatelist = new ArrayList<CityTemplateBean>();
				for (int i = 0; i < array.length(); i++) {
					int id = 0;
					id = array.getJSONObject(i).optInt("id");
					String name = array.getJSONObject(i).optString("name");
					String title = array.getJSONObject(i).optString("title");
					String type = array.getJSONObject(i).optString("type");
					String regulars = array.getJSONObject(i).optString(
							"regulars");
					String getvalue = array.getJSONObject(i).optString(
							"getvalue");
					String datavalues = array.getJSONObject(i).optString(
							"values");
					String hint = array.getJSONObject(i).optString("hint");
					CityTemplateBean cb = new CityTemplateBean();
					cb.setId(id);
					cb.setmName(name);
					cb.setmTitle(title);
					cb.setmType(type);
					cb.setmRegulars(regulars);
					cb.setmGetValues(getvalue);
					cb.setmValues(datavalues);
					cb.setmHint(hint);
					templatelist.add(cb);
				}
				sLogger.d("ViolationDataHelper array= : " + array.toString());
				// Both tables are emptied and refilled from this one response, so field
				// definitions and city mappings always come from the same template version.
				mCityTemplateDAO.deleteAllItemData();
				mCityTemplateDAO.newCityTemplateElement(templatelist);

				arrays = obj.optJSONArray(TEMPLATE_CM);
				sLogger.d("ViolationDataHelper arrays= : " + arrays.toString());
				sLogger.d("ViolationDataHelper arrays.length()= : "
						+ arrays.length());
				ArrayList<MappingCityBean> mappingCitylist = new ArrayList<MappingCityBean>();
				String cityCode = null;
				String paramids = null;
				for (int j = 0; j < arrays.length(); j++) {
					// "cityeCode" is read exactly as spelled here; the mapping table is later
					// searched by city code in directQueryCityViolationResult.
					cityCode = arrays.getJSONObject(j).optString("cityeCode");
					paramids = arrays.getJSONObject(j).optString("paramIds");
					MappingCityBean mb = new MappingCityBean();
					mb.setmCitycode(cityCode);
					mb.setmParamIds(paramids);
					mappingCitylist.add(mb);
				}
				mMappingCityDAO.deleteAllItemData();
				mMappingCityDAO.newMappingCityElement(mappingCitylist);
				success = true;
			} else {
				success = false;
			}
		} catch (JSONException e) {
			success = false;
		}
		return success;
	}

	/**
	 * parse violation result JSON
	 *
	 * @param response
	 * @return boolean
	 */
	private boolean parseViolationResultJson(String response) {
		boolean success = false;
		try {
			JSONObject agentOfobj = new JSONObject(response);
			JSONObject obj = agentOfobj.optJSONObject("data");
			int status = obj.getInt("STATUS");
			sLogger.d("parseViolationResultJson data=" + obj.toString());
			sLogger.d("parseViolationResultJson status=" + status);
			if (obj != null && status == 0) {
				JSONArray array = obj.optJSONArray(WZCXARRAY);
				sLogger.d("parseViolationResultJson array=" + array.toString());
				ArrayList<ViolationBean> list = new ArrayList<ViolationBean>();
				// Each violation's date-time string is split at its first space: everything before
				// goes to the date and everything after to the time, while the full string is also
				// kept for ordering.
				for (int i = 0; i < array.length(); i++) {
					String datestr = array.getJSONObject(i).optString("datestr");
					String deal = array.getJSONObject(i).optString("deal");
					String penalty = array.getJSONObject(i).optString("penalty");
					String area = array.getJSONObject(i).optString("area");
					String deductScore = array.getJSONObject(i).optString(
							"deductScore");

					String content = array.getJSONObject(i).optString("content");

					ViolationBean vb = new ViolationBean();
					vb.setmAccount(mCurrCarBean.getmAccount());
					vb.setmCarNum(mCurrCarBean.getmCarNum());
					vb.setmDate(datestr.substring(0, datestr.indexOf(" ")));
					vb.setmTime(datestr.substring(datestr.indexOf(" ") + 1,
							datestr.length()));
					vb.setmDetail(deal);
					vb.setmImposeCount(penalty);
					vb.setmPosition(area);
					vb.setmReduceScore(deductScore);
					vb.setmType(content);
					vb.setmTimeOrder(datestr);
					list.add(vb);
				}
				// Stored violations for this account UID and plate are deleted before the new list
				// is written, so the table holds only the latest query's result for that car.
				mViolationDAO.deleteAllItemData(mCurrAccountUid,
						mCurrCarBean.getmCarNum());
				mViolationDAO.newViolationElement(list);
				success = true;
			} else {
				// A non-zero status reaches here through onSuccess step 4, which sends status 2
				// and any unlisted status to this parser as well; the server's ERRMSG text is
				// passed to the caller.
				if (mCallback != null) {
					mCallback.JobFailedAtStep4(obj.optString("ERRMSG"));
				}
				success = false;
			}
		} catch (JSONException e) {
			if (mCallback != null) {
				mCallback.JobFailed(Failed_TYPE_6);
			}
			success = false;
		}
		return success;
	}

	/**
	 * Builds the violation query from stored tables only: city name to city code, city code to
	 * required field ids, field id to parameter name. A non-null serviceTime comes from a status 4
	 * retry.
	 */
	private void directQueryCityViolationResult(String serviceTime) {
		if (serviceTime != null) {
			this.mAppKey = generateAppkey(serviceTime, mContext);
		} else {
			this.mAppKey = this.generateAppkey(null, mContext);
		}

		currentStep = 4;
		sLogger.d("ViolationDataHelper directQueryCityViolationResult currentStep="
				+ currentStep);

		// The plate is upper-cased and trimmed once; its first character is the region and the
		// rest is the plate part.
		String carNumOrigal = mCurrCarBean.getmCarNum().toUpperCase().trim();
		String currCityCode = mCityListDAO.getCityCodeByName(mCity);

		sLogger.d("ViolationDataHelper directQueryCityViolationResult currCityCode="
				+ currCityCode);
		String ecarBelong;
		String ecarBelongCode;
		String ecarPart;
		String key;

		// Fixed at 15 slots; ids past the mapped ones stay 0, which matches no case in the switch
		// below and adds no parameter.
		int paramIds[] = new int[15];
		int cityParamIds[] = mMappingCityDAO.getParamIdsByCityCode(currCityCode);
		boolean existNumOne = false;
		// With no mapping for the city, no request is sent and currentStep stays 4.
		if (cityParamIds == null) {
			sLogger.d("ViolationDataHelper directQueryCityViolationResult cityParamIds is NULL ,RETURN");
			if (mCallback != null) {
				mCallback.JobFailed(Failed_TYPE_5);
			}
		} else {
			sLogger.d("ViolationDataHelper directQueryCityViolationResult cityParamIds.length="
					+ cityParamIds.length);
			for (int i : cityParamIds) {
				if (i == CAR_NUM)
					existNumOne = true;
			}
			// Example: a mapping of {1, 4} becomes {1, 4, 2, 3, 0, ...}, so the engine number, the
			// full plate and both plate parts are sent.
			for (int i = 0; i < cityParamIds.length; i++) {
				paramIds[i] = cityParamIds[i];
			}
			// a full car number also needs its belong code and part sent separately
			if (existNumOne) {
				paramIds[cityParamIds.length] = ECAR_BELONG;
				paramIds[cityParamIds.length + 1] = ECAR_PART;
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cityCode", currCityCode);
			params.put("appKey", mAppKey);
			// Each parameter key is the template name stored for that id, so the wire names come
			// from the server's template; fields this app has no value for are sent as empty
			// strings.
			for (int id : paramIds) {
				switch (id) {
				case EVIN:
					String carFrameNum = mCurrCarBean.getmFrameNum();
					key = mCityTemplateDAO.getNameById(EVIN);
					params.put(key, carFrameNum);
					break;
				case ENGINE_NUM:
					String carMotorNum = mCurrCarBean.getmMotorNum();
					key = mCityTemplateDAO.getNameById(ENGINE_NUM);
					params.put(key, carMotorNum);
					break;
				case EUSER_NAME:
					key = mCityTemplateDAO.getNameById(EUSER_NAME);
					params.put(key, "");
					break;
				case EPASSWORD:
					key = mCityTemplateDAO.getNameById(EPASSWORD);
					params.put(key, "");
					break;
				case EUSER_IDENTITY_NUM:
					key = mCityTemplateDAO.getNameById(EUSER_IDENTITY_NUM);
					params.put(key, "");
					break;
				case CAR_NUM:
					// For a plate like "XAB123", the region "X" is mapped to its stored code, and
					// that code plus "AB123" is sent as the full plate.
					ecarBelong = carNumOrigal.substring(0, 1);
					sLogger.d("directQueryCityViolationResult ecarBelong="
							+ ecarBelong);
					ecarBelongCode = mCityTemplateDAO
							.getEbelongsCode(ecarBelong);
					sLogger.d("directQueryCityViolationResult ecarBelongCode="
							+ ecarBelongCode);
					ecarPart = carNumOrigal.substring(1, carNumOrigal.length())
							.toString();
					sLogger.d("directQueryCityViolationResult ecarPart="
							+ ecarPart);
					key = mCityTemplateDAO.getNameById(CAR_NUM);
					params.put(key, ecarBelongCode + ecarPart);
					break;
				case ECAR_BELONG:
					ecarBelong = carNumOrigal.substring(0, 1);
					sLogger.d("directQueryCityViolationResult ecarBelong="
							+ ecarBelong);
					ecarBelongCode = mCityTemplateDAO
							.getEbelongsCode(ecarBelong);
					sLogger.d("directQueryCityViolationResult ecarBelongCode="
							+ ecarBelongCode);
					key = mCityTemplateDAO.getNameById(ECAR_BELONG);
					params.put(key, ecarBelongCode);
					break;
				case ECAR_PART:
					ecarPart = carNumOrigal.substring(1, carNumOrigal.length())
							.toString();
					sLogger.d("directQueryCityViolationResult ecarPart="
							+ ecarPart);
					key = mCityTemplateDAO.getNameById(ECAR_PART);
					params.put(key, ecarPart);
					break;
				case ECAR_TYPE:
					// Every query sends this fixed value for the car type field.
					String ecarType = "02";
					key = mCityTemplateDAO.getNameById(ECAR_TYPE);
					params.put(key, ecarType);
					break;
				case ECAR_INFO1:
					key = mCityTemplateDAO.getNameById(ECAR_INFO1);
					params.put(key, "");
					break;
				case ECAR_INFO2:
					key = mCityTemplateDAO.getNameById(ECAR_INFO2);
					params.put(key, "");
					break;
				case ECAR_INFO3:
					key = mCityTemplateDAO.getNameById(ECAR_INFO3);
					params.put(key, "");
					break;
				case ECAR_INFO4:
					key = mCityTemplateDAO.getNameById(ECAR_INFO4);
					params.put(key, "");
					break;
				case ECAR_INFO5:
					key = mCityTemplateDAO.getNameById(ECAR_INFO5);
					params.put(key, "");
					break;
				}
			}

			VolleyRequestManager.getInstance().cityViolationRequest(
					CITY_VIOLATION, params, mRequestCallback, mContext);
		}
	}

	/**
	 * Parses and stores the city list off the main thread; onPostExecute runs on the main thread
	 * and on success moves to step 3 by requesting the templates.
	 */
	private class AyncGetCityListJobs extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			sLogger.d("AyncGetCityListJobs AsyncTask doInBackground");
			boolean isGot = parseCityListJson(params[0]);
			return isGot;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				currentStep = 3;
				VolleyRequestManager.getInstance().cityTemplateRequest(
						CITY_TEMPLATE + mAppKey, mRequestCallback, mContext);
			} else if (mCallback != null) {
				mCallback.JobFailed(Failed_TYPE_3);
			}
		}
	}

	/**
	 * Parses and stores the templates and city mapping; on success the server version from step 1
	 * is saved, which marks the sync as done for startRequestCityQuery.
	 */
	private class AyncGetCityTemplateJobs extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			sLogger.d("AyncGetCityTemplateJobs AsyncTask doInBackground");
			boolean isGot = parseCityTemplateJson(params[0]);
			return isGot;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				SharedPreferenceHelper.saveShareInt(mContext,
						"cur_city_list_version", curVerNum);
				if (mIsRequestFromModule) {
					mIsRequestFromModule = false;
					directQueryCityViolationResult(null);
				}

			} else if (mCallback != null) {
				// Resetting to 0 forces the next query to run a full sync. The failure is reported
				// 5 seconds after the restart, from the Timer's own thread rather than the main
				// thread. This branch runs only when a callback is set; the restart runs without
				// it, so a second failure neither restarts the sync again nor reports twice.
				final checkJobDoneCallback callback = mCallback;
				mCallback = null;
				SharedPreferenceHelper.saveShareInt(mContext,
						"cur_city_list_version", 0);
				mIsRequestFromModule = false;
				startRequest(mContext);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						callback.JobFailed(Failed_TYPE_4);
					}
				}, 5000);
			}
		}
	}

	/**
	 * Parses and stores the violations; the callback gets jobsDone only when parsing succeeded,
	 * since failures were already reported inside the parser.
	 */
	private class AyncGetCityViolationResultJobs extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			sLogger.d("AyncGetCityViolationResultJobs AsyncTask doInBackground");
			boolean isGot = parseViolationResultJson(params[0]);
			return isGot;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Returning to idle here and in onSuccess means a late duplicate response is ignored.
			currentStep = -1;
			if (result && mCallback != null) {
				mCallback.jobsDone();
			}
		}
	}

	/**
	 * The single callback used by every request in the chain; one response is handled according to
	 * the currentStep value current when it arrives.
	 */
	private RequestCallback mRequestCallback = new RequestCallback() {

		@Override
		public void onStart(int requestCode) {
			sLogger.d("ViolationDataHelper onStart requestCode=" + requestCode);
		}

		@Override
		public void onSuccess(int requestCode, ResponseParameters params) {
			sLogger.d("ViolationDataHelper onSuccess requestCode="
					+ requestCode + " params = " + params.responseBody);
			sLogger.d("ViolationDataHelper onSuccess currentStep=" + currentStep);
			switch (currentStep) {
			// In step 1, a JSONException is only logged and no callback is called.
			case 1:
				try {
					JSONObject agentOfobj = new JSONObject(params.responseBody);
					JSONObject obj = agentOfobj.optJSONObject("data");
					int status = obj.getInt("STATUS");
					sLogger.d("ViolationDataHelper onSuccess status=" + status);

					switch (status) {
					// Status 4 means the key was rejected; the key is rebuilt from the server's
					// SYSTIME and the same request is sent again, with no limit on retries.
					case 4:
						sLogger.d("ViolationDataHelper onSuccess status=case 4");
						String serviceTime = obj.optString("SYSTIME", null);
						mAppKey = generateAppkeyWithUTF8(serviceTime,mContext);
						currentStep = 1;
						VolleyRequestManager.getInstance()
								.cityListVersionRequest(
										VERSIONNUM + mAppKey, this,
										mContext);
						break;

					default:
						sLogger.d("ViolationDataHelper onSuccess status=case default");
						curVerNum = obj.optInt(CURVERSION);

						int savedVerNum = SharedPreferenceHelper.getShareInt(
								mContext, "cur_city_list_version");
						sLogger.d("ViolationDataHelper onSuccess curVerNum="
								+ curVerNum + ",savedVerNum=" + savedVerNum);
						// A different server version starts the city list download. When the
						// versions match, the chain goes idle without calling mCallback and
						// without going on to the violation query.
						if (curVerNum != savedVerNum) {
							currentStep = 2;
							sLogger.d("ViolationDataHelper onSuccess currentStep="
									+ currentStep);
							VolleyRequestManager.getInstance()
									.cityListRequest(
											CITY_LIST + mAppKey, this,
											mContext);
						} else {
							currentStep = -1;
						}
						break;
					}
				} catch (JSONException e) {
					sLogger.d("ViolationDataHelper onSuccess case 1 JSONException="
							+ e.getMessage());
				}
				break;
			case 2:
				AyncGetCityListJobs cityListJob = null;
				try {
					JSONObject agentOfobj = new JSONObject(params.responseBody);
					JSONObject obj = agentOfobj.optJSONObject("data");

					int status = obj.getInt("STATUS");
					sLogger.d("ViolationDataHelper onSuccess status=" + status);
					switch (status) {
					case 4:
						sLogger.d("ViolationDataHelper onSuccess status=case 4");
						String serviceTime = obj.optString("SYSTIME", null);
						mAppKey = generateAppkeyWithUTF8(serviceTime,mContext);
						currentStep = 2;
						sLogger.d("ViolationDataHelper onSuccess currentStep="
								+ currentStep);
						VolleyRequestManager.getInstance().cityListRequest(
								CITY_LIST + mAppKey, this, mContext);
						break;

					default:
						sLogger.d("ViolationDataHelper onSuccess status=case default");
						// The response is parsed again inside the task, so database writes stay
						// off the main thread.
						cityListJob = new AyncGetCityListJobs();
						cityListJob.execute(new String[] { params.responseBody });
						break;
					}
				} catch (Throwable e) {
					if (mCallback != null) {
						mCallback.JobFailed(Failed_TYPE_1);
					}
					sLogger.d("ViolationDataHelper onSuccess case 2 Throwable="
							+ e.getMessage());
				}
				break;
			case 3:
				AyncGetCityTemplateJobs ayncGetCityTemplateJobs = null;
				try {
					JSONObject agentOfobj = new JSONObject(params.responseBody);
					JSONObject obj = agentOfobj.optJSONObject("data");

					int status = obj.getInt("STATUS");
					sLogger.d("ViolationDataHelper onSuccess status=" + status);
					switch (status) {
					case 4:
						sLogger.d("ViolationDataHelper onSuccess status=case 4");
						String serviceTime = obj.optString("SYSTIME", null);
						mAppKey = generateAppkeyWithUTF8(serviceTime, mContext);
						currentStep = 3;
						sLogger.d("ViolationDataHelper onSuccess currentStep="
								+ currentStep);
						VolleyRequestManager.getInstance()
								.cityTemplateRequest(
										CITY_TEMPLATE + mAppKey,
										mRequestCallback, mContext);
						break;

					default:
						sLogger.d("ViolationDataHelper onSuccess status=case default");
						ayncGetCityTemplateJobs = new AyncGetCityTemplateJobs();
						ayncGetCityTemplateJobs
								.execute(new String[] { params.responseBody });
						break;
					}
				} catch (Throwable e) {
					if (mCallback != null) {
						mCallback.JobFailed(Failed_TYPE_1);
					}
					sLogger.d("ViolationDataHelper onSuccess case 3 Throwable ="
							+ e.getMessage());
				}
				break;
			// Status 0, 2 and any other value except 4 all go to the parser, which decides between
			// success and JobFailedAtStep4; status 4 rebuilds the query with the server time.
			case 4:
				AyncGetCityViolationResultJobs violationJob;
				try {
					JSONObject agentOfobj = new JSONObject(params.responseBody);
					JSONObject obj = agentOfobj.optJSONObject("data");
					int status = obj.getInt("STATUS");
					sLogger.d("ViolationDataHelper onSuccess status=" + status);
					switch (status) {
					case 0:
						sLogger.d("ViolationDataHelper onSuccess status=case 0");
						currentStep = -1;
						violationJob = new AyncGetCityViolationResultJobs();
						violationJob.execute(new String[] { params.responseBody });
						break;
					case 2:
						sLogger.d("ViolationDataHelper onSuccess status=case 2");
						currentStep = -1;
						violationJob = new AyncGetCityViolationResultJobs();
						violationJob.execute(new String[] { params.responseBody });
						break;
					case 4:
						String serviceTime = obj.optString("SYSTIME");
						sLogger.d("ViolationDataHelper onSuccess serviceTime="
								+ serviceTime + "case 4");
						directQueryCityViolationResult(serviceTime);
						break;

					default:
						sLogger.d("ViolationDataHelper onSuccess status=case defaule");
						currentStep = -1;
						violationJob = new AyncGetCityViolationResultJobs();
						violationJob.execute(new String[] { params.responseBody });
						break;
					}
				} catch (Throwable e) {
					if (mCallback != null) {
						mCallback.JobFailed(Failed_TYPE_1);
					}
					sLogger.d("ViolationDataHelper onSuccess Throwable="
							+ e.getMessage());
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(int requestCode, ResponseParameters params) {
			// Reported the same way whatever the step; currentStep is left as it was, so a
			// response that arrives later is still handled for that step.
			if (mCallback != null) {
				mCallback.JobFailed(Failed_TYPE_2);
			}
			sLogger.d("ViolationDataHelper onError requestCode=" + requestCode
					+ " currentStep=" + currentStep);
		}

		@Override
		public void onCancel(int requestCode) {
			if (mCallback != null) {
				mCallback.JobFailed(Failed_TYPE_2);
			}
			sLogger.d("ViolationDataHelper onCancel requestCode=" + requestCode
					+ " currentStep=" + currentStep);
		}

		@Override
		public void onProgressUpdate(int progress) {
			sLogger.d("ViolationDataHelper onProgressUpdate progress="
					+ progress + " currentStep=" + currentStep);
		}

	};
}
