/*
 * Turns each kind of car-service call into a RequestParameters, starts a VolleyRequest and returns
 * it to the caller. Most methods build an https URL from the car host, '/api/v1' or '/api', and
 * the caller's path. They attach query parameters from createParams (the current account token
 * plus any 'k=v&...' routers), set the type code and HTTP method, then execute. The one shared
 * instance keeps the latest caller's Context in mContext, which createParams reads, so every
 * method assigns it before building parameters.
 */
package com.letv.auto.userinfo.request;

import android.content.Context;

import com.letv.auto.LetvAutoHosts;
import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;
import com.letv.auto.userinfo.request.RequestCode.RequestType;
import com.letv.auto.userinfo.utils.ApplicationConfigUtils;
import com.letv.auto.userinfo.utils.DevicesInfoUtils;

import java.util.HashMap;

public class VolleyRequestManager {

	private static final LogHelper sLogger = LogHelper
			.getLogger(VolleyRequestManager.class.getSimpleName());
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static VolleyRequestManager mRequestManager;
	
	/**
	 * Overwritten by every request method; createParams opens the account database through it, so
	 * it must be set beforehand.
	 */
	private Context mContext;
	
	public static final String PROTO_HTTP = "http://";
	public static final String PROTO_HTTPS = "https://";

	/**
	 * Private, so instances come only from getInstance.
	 */
	private VolleyRequestManager() {
	}

	public static VolleyRequestManager getInstance() {
		if (mRequestManager == null) {
			mRequestManager = new VolleyRequestManager();
		}
		return mRequestManager;
	}

	/**
	 * Always puts 'sso_tk' with the token as read from the account DAO, since HashMap accepts
	 * null. Routers are split on '&' and then '=': 'page=1&size=10' adds page=1 and size=10 next
	 * to the token. A later duplicate key, 'sso_tk' included, replaces an earlier one. 'a=b=c'
	 * keeps only a=b, and a pair with no '=' throws ArrayIndexOutOfBoundsException.
	 */
	private HashMap<String, String> createParams(String routers) {

		HashMap<String, String> params = new HashMap<String, String>();
		
		LetvAutoSQLitAccountDAO accountDao = new LetvAutoSQLitAccountDAO(mContext);
		String tokenStr = accountDao.getCurrentAccountToken();
		// The DAO is closed right after the token is read, so this manager keeps no database
		// handle.
		accountDao.closeDatabase();
		
		params.put("sso_tk", tokenStr);
		
		if (routers != null) {
			String[] keyvalues = routers.split("&");
			for (int i = 0; i < keyvalues.length; i++) {
				String[] kv = keyvalues[i].split("=");
				params.put(kv[0], kv[1]);
			}
		}
		
		sLogger.d("createParams params = " + params.keySet());

		return params;
	}

	
	/**
	 * get car list
	 */
	public VolleyRequest carList(String path, RequestCallback callback, Context ctx) {

		sLogger.v("carList path="+path);
		
		mContext = ctx;
		
		HashMap<String, String> params = createParams(null);

		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api/v1" + path;
		requestParameters.httpParams = params;
		requestParameters.requestCode = RequestType.CARSLIST;
		requestParameters.body = null;
		requestParameters.method = "GET";

		// execute is called before returning, so the caller gets a request that has already
		// started.
		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}

	public VolleyRequest statisticsRequest(String path, RequestCallback callback, Context ctx) {

		// Same shape as carList but tagged STATISTICS; StatisticsDataHelper passes paths like
		// '/car_info/data/<web id>?'.
		sLogger.v("statisticsRequest path="+path);
		
		mContext = ctx;
		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api/v1" + path;
		HashMap<String, String> params = createParams(null);
		requestParameters.httpParams = params;
		requestParameters.requestCode = RequestType.STATISTICS;
		requestParameters.body = null;
		requestParameters.method = "GET";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}

	
	public VolleyRequest apkUpdate(String path, RequestCallback callback, Context ctx) {

		// Unlike the car-host calls, this one uses plain http, the upgrade host and '/iptv/api'.
		// It sends package, version and device fields instead of the account token.
		sLogger.v("apkUpdate path="+path);
		
		mContext = ctx;
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("package", ApplicationConfigUtils.getAppPackageName(ctx));
		params.put("version", String.valueOf(ApplicationConfigUtils.getAppVersionCodeFromPackage(ctx)));
		params.put("mac", DevicesInfoUtils.getMacAddress(ctx));
		params.put("type", "phone");
		params.put("model", null);
		params.put("resolution", null);
		params.put("testIp", DevicesInfoUtils.getLocalIpAddress(ctx));

		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTP + LetvAutoHosts.getUpgradeHost(mContext) + "/iptv/api" + path;
		requestParameters.httpParams = params;
		requestParameters.requestCode = RequestType.APKUPDATECHECK;
		requestParameters.body = null;
		requestParameters.method = "GET";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();

		return request;
	}

	
	
	public VolleyRequest installApk(String url, RequestCallback callback, Context ctx) {

		// Uses the given URL unchanged and sends no parameters, so the caller supplies the full
		// address.
		sLogger.v("installApk path="+url);
		
		mContext = ctx;

		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = url;
		requestParameters.httpParams = null;
		requestParameters.requestCode = RequestType.INSTALLAPK;
		requestParameters.body = null;
		requestParameters.method = "GET";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();

		return request;

	}

	public VolleyRequest checkCarRecordRequest(String path, RequestCallback callback, Context ctx) { 

		sLogger.v("checkCarRecordRequest path="+path);
		
		// Token-only GET under '/api/v1', tagged CHECKCARRECORD.
		mContext = ctx;
		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api/v1" + path;
		HashMap<String, String> params = createParams(null);
		requestParameters.httpParams = params;
		requestParameters.requestCode = RequestType.CHECKCARRECORD;
		requestParameters.body = null;
		requestParameters.method = "GET";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}

	public VolleyRequest carGps(String path, RequestCallback callback, Context ctx) {
		
		// Token-only GET under '/api/v1', tagged GETCARGPS.
		sLogger.v("carGps path="+path);
		
		mContext = ctx;

		HashMap<String, String> params = createParams(null);

		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api/v1" + path;
		requestParameters.httpParams = params;
		requestParameters.requestCode = RequestType.GETCARGPS;
		requestParameters.body = null;
		requestParameters.method = "GET";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}

	public VolleyRequest drivingRecordRequest(String path, String routers, RequestCallback callback, Context ctx) {

		// Routers carry extra query pairs as 'k=v&k=v'; createParams merges them with the token.
		sLogger.v("drivingRequest path="+path);
		
		mContext = ctx;
		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api/v1" + path;
		HashMap<String, String> params = createParams(routers);
		requestParameters.httpParams = params;
		requestParameters.requestCode = RequestType.DRIVINGRECORD;
		requestParameters.body = null;
		requestParameters.method = "GET";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}

	public VolleyRequest drivingRecordDetailRequest(String path, String routers, RequestCallback callback, Context ctx) {

		// Same as drivingRecordRequest but tagged DRIVINGRECORDDETAILS.
		sLogger.v("drivingRecordDetailRequest path="+path);
		
		mContext = ctx;
		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api/v1" + path;
		HashMap<String, String> params = createParams(routers);
		requestParameters.httpParams = params;
		requestParameters.requestCode = RequestType.DRIVINGRECORDDETAILS;
		requestParameters.body = null;
		requestParameters.method = "GET";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}
	
	public VolleyRequest cityListVersionRequest(String path, RequestCallback callback, Context ctx) {

		// Uses '/api' without 'v1' and sends no parameters at all, not even the token.
		sLogger.v("cityListVersionRequest path="+path);
		
		mContext = ctx;
		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api" + path;
		requestParameters.httpParams = null;
		requestParameters.requestCode = RequestType.CITY_LIST_VER;
		requestParameters.body = null;
		requestParameters.method = "GET";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}

	public VolleyRequest cityListRequest(String path, RequestCallback callback, Context ctx) {

		// Same as cityListVersionRequest but tagged CITY_LIST.
		sLogger.v("cityListRequest path="+path);
		
		mContext = ctx;
		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api" + path;
		requestParameters.httpParams = null;
		requestParameters.requestCode = RequestType.CITY_LIST;
		requestParameters.body = null;
		requestParameters.method = "GET";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}
	
	public VolleyRequest cityTemplateRequest(String path, RequestCallback callback, Context ctx) {

		// Under '/api' like the city-list calls, but this one carries the account token.
		sLogger.v("cityTemplateRequest path="+path);
		
		mContext = ctx;
		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api" + path;
		HashMap<String, String> params = createParams(null);
		requestParameters.httpParams = params;
		requestParameters.requestCode = RequestType.CITY_TEMPLATE;
		requestParameters.body = null;
		requestParameters.method = "GET";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}
	
	public VolleyRequest cityViolationRequest(String path, HashMap<String, String> params, RequestCallback callback, Context ctx) {

		// The only POST here; the caller's map is sent as given, and this manager adds no token.
		sLogger.v("cityViolationRequest path="+path);
		
		mContext = ctx;
		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api" + path;
		requestParameters.httpParams = params;
		requestParameters.requestCode = RequestType.CITY_VIOLATION;
		requestParameters.body = null;
		requestParameters.method = "POST";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}
	
	public VolleyRequest violationGpsRequest(String path, String routers, RequestCallback callback, Context ctx) {

		// Like drivingRecordRequest: routers plus token under '/api/v1', tagged VIOLATION_GPS.
		sLogger.v("violationGpsRequest path="+path);
		
		mContext = ctx;
		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api/v1" + path;
		HashMap<String, String> params = createParams(routers);
		requestParameters.httpParams = params;
		requestParameters.requestCode = RequestType.VIOLATION_GPS;
		requestParameters.body = null;
		requestParameters.method = "GET";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}
	
	public VolleyRequest deleteDrivingRecord(String path, RequestCallback callback, Context ctx) {

		// The only DELETE here; parameters are the token alone, so the path must identify the
		// record.
		sLogger.v("deleteDrivingRecord path="+path);
		
		mContext = ctx;
		RequestParameters requestParameters = new RequestParameters();

		requestParameters.url = PROTO_HTTPS + LetvAutoHosts.getCarHost(mContext) + "/api/v1" + path;
		HashMap<String, String> params = createParams(null);
		requestParameters.httpParams = params;
		requestParameters.requestCode = RequestType.DELETEDRIVINGRECORD;
		requestParameters.body = null;
		requestParameters.method = "DELETE";

		VolleyRequest request = new VolleyRequest(requestParameters, callback,
				ctx);
		request.execute();
		
		return request;
	}

}
