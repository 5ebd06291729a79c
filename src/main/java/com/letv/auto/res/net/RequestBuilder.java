/*
 * Collects a request's URL, method and parameters and turns them into a Volley StringRequest. The
 * constructor stores the target and, for https URLs, installs a default SSL socket factory.
 * Callers then add path segments and query or body parameters, and buildRequest picks the builder
 * for the method. Each builder first rewrites mUrl with the query and LetvManager's general
 * parameters. POST and PUT send the body parameters as a JSON object, and all four add
 * AndroidUtils' user-agent header.
 */
package com.letv.auto.res.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.letv.auto.LetvAutoHosts;
import com.letv.util.AndroidUtils;
import com.letv.util.LetvLog;

import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * 用于配置请求接口的参数，组装为发送请求时的StringRequest。
 */
public class RequestBuilder {
	protected String mUrl;
	protected int mMethod;
	/**
	 * A HashMap, so the query parameters come out in hash order, not in the order they were set.
	 */
	protected HashMap<String, String> mParamsInUrl;//放在url后的参数
	/**
	 * Sent only by POST and PUT; the GET and DELETE requests do not override getBody.
	 */
	protected Map<String, String> mParamsInBody;
	protected Context mContext;

	//for resp
	public static final String KEY_RESULT = "result";
	public static final String KEY_ERROR_NO = "errno";
	
	//全局参数
	public static final String KEY_CLIENT_TYPE = "client_type";
	public static final String VALUE_CLIENT_LITE = "1";
	public static final String KEY_ERRCODE = "errorCode";
	//服务通用参数
	public static final String KEY_TOKEN = "token";
	public static final String KEY_CITY = "city";
	// token auth
	public static final int ERROR_CODE_OK = 10000;
	public static final int ERROR_CODE_INVALIDATE = -1;
	public static final int ERROR_CODE_GENERAL = 500;
	public static final String KEY_UID = "uid";
	public static final String KEY_SSO_TOKEN = "sso_tk";
	// car common
	public static final String KEY_CAR_ENGINE = "car_engine_number";
	public static final String KEY_CAR_TYPE = "car_type";
	public static final String KEY_CAR_FRAME = "car_frame_number";
	public static final String KEY_CAR_NUMBER = "car_number";
	public static final String KEY_CAR_VIOLATIONS = "violations_city_id";
	public static final String KEY_DATA = "data";
	public static final String KEY_CAR_ID = "car_id";
	
	public static final String KEY_SIGN = "sign";
	public static final String DEFAULT_SIGN = "0123456";
	public static final String DEFAULT_CAR_VIOLATIONS = "000";
	
	//登录的两种方式参数
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_BEAN = "bean";
	
	//http请求地址的protocol前缀定义
	public static final String PROTO_HTTP = "http://";
	public static final String PROTO_HTTPS = "https://";
	
	public static String getIptvServiceAddr(Context ctx, String protocol){
		if(PROTO_HTTPS.equals(protocol) || PROTO_HTTP.equals(protocol)){
			return protocol + LetvAutoHosts.getApiHost(ctx) + "/iptv/api/";
		}else{
			throw new IllegalArgumentException();
		}
	}
	
	public static String getCarServiceAddr(Context ctx, String protocol) {
		if (PROTO_HTTPS.equals(protocol) || PROTO_HTTP.equals(protocol)) {
			return protocol + LetvAutoHosts.getCarHost(ctx) + "/api/v1/";
		} else {
			throw new IllegalArgumentException();
		}
	}
	


	public RequestBuilder(Context con, int method, String url) {
		mContext = con;
		mMethod = method;
		mUrl = url;
		mParamsInUrl = new HashMap<String, String>();
		mParamsInBody = new HashMap<String, String>();
		
		// The https check runs once here, so a builder created for an https URL sets the
		// process-wide HttpsURLConnection default factory before any request is built.
		if(mUrl != null && mUrl.startsWith(PROTO_HTTPS)){
			FakeX509TrustManager.allowAllSSL();
		}
	}
	
	public void appendParamsInUrl(String urlParamStr){
		if(TextUtils.isEmpty(mUrl)){
			throw new IllegalStateException();
		}
		if(!mUrl.endsWith("/")){
			mUrl = mUrl + "/";  
		}
		mUrl = mUrl + urlParamStr;
	}

	public void setParamsInUrl(String name, String value) {
		mParamsInUrl.put(name, value);
	}
	
	public void setParamsInBody(String name, String value) {
		mParamsInBody.put(name, value);
	}
	
	public void logParamsInBody(String TAG){
		LetvLog.d(TAG, "======log params=====");
		for (String key : mParamsInBody.keySet()) {
			LetvLog.d(TAG, key + ":" + mParamsInBody.get(key));
		}
		LetvLog.d(TAG, "======end=======");
	}

	/**
	 * 把mParamsInUrl和通用参数拼接到mUrl后面。
	 */
	protected void buildRequestUrl(){
		// An exception in the loop, for instance from encoding a null value, stops it, and the
		// pairs already appended are kept.
		StringBuilder paramsInUrl = new StringBuilder("");
		try {
			for (String key : mParamsInUrl.keySet()) {
				if (paramsInUrl.length() > 0) {
					paramsInUrl.append("&");
				}
				paramsInUrl.append(key);
				paramsInUrl.append("=");
				paramsInUrl.append(URLEncoder.encode(mParamsInUrl.get(key), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		if(mUrl.charAt(mUrl.length()-1) !='?'){
			mUrl += "?";
		}
		mUrl += paramsInUrl.toString().trim();
		String generalParams = LetvManager.getGeneralParam(mContext);
		if(!TextUtils.isEmpty(generalParams)){
			if(mUrl.charAt(mUrl.length()-1) !='?'){
				mUrl += "&"+generalParams;
			}else{
				mUrl += generalParams;
			}
		}
	}
	
	/**
	 * Volley's Method constants select the builder; any other method, such as HEAD, throws
	 * IllegalArgumentException.
	 */
	public StringRequest buildRequest(Listener<String> listener, ErrorListener errorListener){
		StringRequest request = null;
		switch (mMethod) {
		case Method.GET:
			request = buildGetRequest(listener, errorListener);
			break;
		case Method.POST:
			request = buildPostRequest(listener, errorListener);
			break;
		case Method.PUT:
			request = buildPutRequest(listener, errorListener);
			break;
		case Method.DELETE:
			request = buildDeleteRequest(listener, errorListener);
			break;
		default:
			throw new IllegalArgumentException();
		}
		return request;
	}
	
	/**
	 * Each body parameter becomes a string property of one JSON object, serialized with the
	 * platform's default charset.
	 */
	private byte[] getBodyBytes(){
		JSONObject jo = new JSONObject();
		try {
			for (String name: mParamsInBody.keySet()) {
				jo.put(name, mParamsInBody.get(name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo.toString().getBytes();
	}
	
	protected StringRequest buildGetRequest(Listener<String> listener,ErrorListener errorListener){
		buildRequestUrl();//记住此处一定要重新封装一下URL
		return new StringRequest(Method.GET, mUrl, listener, errorListener){
			@Override
			public Map<String, String> getHeaders()	throws AuthFailureError {
				// Volley's base getHeaders returns an immutable empty map, so a fresh HashMap is
				// needed before the user-agent entries can be added.
				Map<String, String> m = super.getHeaders();
				if (m == null || m == Collections.EMPTY_MAP) {
					m = new HashMap<String, String>();
				}
				
				m.putAll(AndroidUtils.getUserAgentHeader());
				return m;
			}
		};
	}
	
	protected StringRequest buildPostRequest(Listener<String> listener,ErrorListener errorListener){
		buildRequestUrl();//记住此处一定要重新封装一下URL
		return new StringRequest(Method.POST, mUrl, listener, errorListener){
			 @Override
		     public byte[] getBody() throws AuthFailureError {
				 return getBodyBytes();
		     }
			 
			 @Override 
			 public Map<String, String> getHeaders()	throws AuthFailureError {
				 Map<String, String> m = super.getHeaders();
				 if (m == null || m == Collections.EMPTY_MAP) {
					m = new HashMap<String, String>();
				}
				 
				 m.putAll(AndroidUtils.getUserAgentHeader());
				 return m;
			 }
		};
	}
	
	protected StringRequest buildPutRequest(Listener<String> listener,ErrorListener errorListener){
		buildRequestUrl();//记住此处一定要重新封装一下URL
		return new StringRequest(Method.PUT, mUrl, listener, errorListener){
			 @Override
		     public byte[] getBody() throws AuthFailureError {
				 return getBodyBytes();
		     }
			 
			 @Override 
			 public Map<String, String> getHeaders()	throws AuthFailureError {
				 Map<String, String> m = super.getHeaders();
				 if (m == null || m == Collections.EMPTY_MAP) {
					m = new HashMap<String, String>();
				}
				 
				 m.putAll(AndroidUtils.getUserAgentHeader());
				 return m;
			 }
		};
	}
	
	protected StringRequest buildDeleteRequest(Listener<String> listener,ErrorListener errorListener){
		buildRequestUrl();//记住此处一定要重新封装一下URL
		return new StringRequest(Method.DELETE, mUrl, listener, errorListener){
			@Override
			public Map<String, String> getHeaders()	throws AuthFailureError {
				Map<String, String> m = super.getHeaders();
				if (m == null || m == Collections.EMPTY_MAP) {
					m = new HashMap<String, String>();
				}
				
				m.putAll(AndroidUtils.getUserAgentHeader());
				return m;
			}
		};
	}
	
	/**
	 * 使用系统默认证书校验的TrustManager。
	 */
	public static class FakeX509TrustManager implements X509TrustManager {
		/**
		 * Created on the first allowAllSSL call and reused by later ones.
		 */
		private static TrustManager[] sTrustManagers;
		private static final X509Certificate[] sAcceptedIssuers = new X509Certificate[] {};
		private final X509TrustManager mDefaultTrustManager;

		/**
		 * Uses the first X509TrustManager from the default factory initialized with a null
		 * KeyStore, which means the platform's default trust store. If none is found or the lookup
		 * throws, the field stays null.
		 */
		public FakeX509TrustManager() {
			X509TrustManager found = null;
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager tm : factory.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						found = (X509TrustManager) tm;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDefaultTrustManager = found;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
			// With no default manager found, every client and server chain is rejected.
			if (mDefaultTrustManager == null) {
				throw new CertificateException("No default trust manager");
			}
			mDefaultTrustManager.checkClientTrusted(x509Certificates, s);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
			if (mDefaultTrustManager == null) {
				throw new CertificateException("No default trust manager");
			}
			mDefaultTrustManager.checkServerTrusted(x509Certificates, s);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Falls back to an empty issuer array when no default manager was found.
			return mDefaultTrustManager != null ? mDefaultTrustManager.getAcceptedIssuers() : sAcceptedIssuers;
		}

		/**
		 * Builds a TLS SSLContext around the shared trust manager array and makes its socket
		 * factory the default for all later HttpsURLConnection instances in the process.
		 */
		public static void allowAllSSL() {
			SSLContext context = null;
			if (sTrustManagers == null) {
				sTrustManagers = new TrustManager[] {new FakeX509TrustManager()};
			}

			try {
				context = SSLContext.getInstance("TLS");
				context.init(null, sTrustManagers, new SecureRandom());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}

			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		}
	}

}
