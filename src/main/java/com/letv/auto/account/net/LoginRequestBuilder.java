/*
 * Builds the signed login POST to user/loginWithMac on the IPTV-service address. Body parameters
 * are sent as form fields, the URL query is replaced by a signed string, and the user-agent header
 * is added.
 */
package com.letv.auto.account.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.letv.auto.account.utils.SignUtil;
import com.letv.auto.res.net.RequestBuilder;
import com.letv.auto.res.utils.LogHelper;
import com.letv.util.AndroidUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LoginRequestBuilder extends RequestBuilder {
	private final static LogHelper sLogger = LogHelper.getLogger(LoginRequestBuilder.class.getName());
    private static final String REQ_URL = "user/loginWithMac";

    public LoginRequestBuilder(Context context) {
        super(context, com.android.volley.Request.Method.POST,
        		getIptvServiceAddr(context, "https://") + REQ_URL);
    }
    
    @Override
	protected StringRequest buildPostRequest(Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// rebuildUrlwithSignChecking reads the query back out of mUrl, so it has to run after
		// buildRequestUrl has produced that URL.
		buildRequestUrl();
		rebuildUrlwithSignChecking();
		return new StringRequest(com.android.volley.Request.Method.POST,
				mUrl, listener, errorListener) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				return mParamsInBody;
			}
			
			@Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                // Volley's default headers are the immutable Collections.emptyMap(), so putAll on
                // it would throw; a fresh HashMap takes its place.
                if (headers == null || headers == Collections.EMPTY_MAP) {
                    headers = new HashMap<String, String>();
                }
                headers.putAll(AndroidUtils.getUserAgentHeader());
                return headers;
            }
		};
	}
    
    private void rebuildUrlwithSignChecking() {
    	sLogger.v("before mUrl=" + mUrl);
		// Every pair after '?' must contain '=', else substring(0, -1) throws; for example
		// ...?a=1&b=2 gives {a=1, b=2}, a repeated key keeps its last value, and the URL becomes
		// ...? followed by md5SignString of that map.
		String router = mUrl.substring(mUrl.indexOf("?") + 1, mUrl.length());
		sLogger.v("before router=" + router);
		HashMap<String, String> params = new HashMap<String, String>();
		String[] pairs = router.split("&");
		for (String pair : pairs) {
			params.put(pair.substring(0, pair.indexOf("=")),
					pair.substring(pair.indexOf("=") + 1));
		}
		mUrl = mUrl.substring(0, mUrl.indexOf("?") + 1)
				+ SignUtil.md5SignString(params);
    	sLogger.v("after mUrl=" + mUrl);
	}
}
