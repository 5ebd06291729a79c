/*
 * Calls a signed HTTP API over OAuth2. Each request refreshes an expired access token if needed,
 * adds method, version, device id, api key and a millisecond call id to the parameters, signs them
 * through the supplied RequestSigner, appends the access token and sends the request. The context,
 * key, signer and secret are static, so each new ApiClient overwrites them for every instance and
 * for the static getApiSig, which therefore needs a constructor to have run. Credentials are
 * loaded from and saved to a local store under the secret as user id.
 */
package com.selvanix.core.client;

import android.content.Context;
import android.util.Pair;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.selvanix.core.api.RequestSigner;
import com.selvanix.core.exception.ApiException;
import com.selvanix.core.util.ApiConfig;
import com.selvanix.core.util.ClientInfo;
import com.selvanix.core.util.Logger2;
import com.selvanix.core.util.SyncClock;

import java.io.IOException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class ApiClient {

    private final String apiVersion = "1.1";

    public static final String ERR_TOKEN_NOT_EXIST = "token_not_exist";

    //token过期或不合法
    public static final String ERR_INVALID_GRANT = "invalid_grant";
    /**
     * These URLs are built once at class load; reassigning ENDPOINT later does not change
     * TOKEN_URL or the page URLs derived from it.
     */
    public static String ENDPOINT = "https://" + ApiConfig.API_HOST + "/sdk";

    public static String TOKEN_URL = ENDPOINT + "/oauth2/token";

    public static String ACCOUNT_PAGE_URL = ENDPOINT + "/third/account";

    public static String DETAIL_PAGE_BASE_URL = "/third/detail-web";

    public static String DETAIL_PAGE_URL = ENDPOINT + DETAIL_PAGE_BASE_URL;

    static final GsonFactory jsonFactory = new GsonFactory();

    /*********** http request params ***********/
    private final int connectTimeout = 8000;    //8s
    private final int readTimeout = 60000;        //60s

    private static Context appContext;

    private static RequestSigner signer;

    /** api key */
    private static String appKey;

    /** user id under which the credential is stored */
    private static String appSecret;

    private String deviceId;

    private Credential credential = null;
    private OAuthFlow oauthFlow;

    /**
     * 应用版本
     */
    private int appVersion = 1;

    /**
     * 应用版本名称
     */
    private String appVersionName;

    /**
     * Read by ApiRequestInitializer for each request built; the version setters below rebuild it.
     */
    String userAgent = ClientInfo.USER_AGENT;

    public ApiClient(String deviceId, Context context, String key, RequestSigner signer) {
        // Without a secret, the credential is stored and loaded under the user id "NONE".
        this(deviceId, context, key, signer, "NONE");
    }

    @SuppressWarnings("all")
    public ApiClient(String deviceId, Context context, String key, RequestSigner signer, String secret) {
        appContext = context;
        appKey = key;
        this.signer = signer;
        appSecret = secret;
        oauthFlow = new OAuthFlow.FlowBuilder(BearerToken.authorizationHeaderAccessMethod(),
                buildHttpTransport(), jsonFactory, new GenericUrl(TOKEN_URL),
                new ClientParametersAuthentication(appKey, null), appKey).setCredentialStore(new LocalCredentialStore(context, signer)).build();
        try {
            // A credential that fails to load leaves credential null, so checkToken skips refresh
            // and no access_token is sent.
            credential = oauthFlow.loadCredential(secret);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
        updateUserAgent();
    }

    public void setAppVersionName(String versionName) {
        this.appVersionName = versionName;
        updateUserAgent();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private GenericUrl buildParams(String url, Map<String, Object> params, String deviceId) {
        GenericUrl urlParam = new GenericUrl(url);
        for (Entry<String, Object> entry : params.entrySet()) {
            //数组参数,传入的对象必须是List<Pair>类型
            Object value = entry.getValue();
            // A List value must hold Pairs and is expanded into indexed keys, e.g. ids with
            // (0,"a") and (1,"b") becomes ids[0]=a and ids[1]=b; an empty list sends ids as an
            // empty string.
            if (value instanceof List) {
                List<Pair> arrayParam = (List<Pair>) value;
                if (arrayParam.isEmpty()) {
                    urlParam.set(entry.getKey(), "");
                } else {
                    for (Pair tmpPair : arrayParam) {
                        urlParam.set(entry.getKey() + "[" + tmpPair.first + "]", tmpPair.second);
                    }
                }
            } else
                urlParam.set(entry.getKey(), value);
        }

        if (deviceId != null) {
            urlParam.set("device_id", deviceId);
            // These additions go into the caller's map too, so the signature below covers
            // device_id, api_key and call_id.
            params.put("device_id", deviceId);
        }
        urlParam.set("api_key", appKey);
        long reqTime = System.currentTimeMillis();
        urlParam.set("call_id", reqTime);//单位：毫秒
        params.put("api_key", appKey);
        params.put("call_id", reqTime);
        String signature = getApiSig(params);
        urlParam.set("api_sig", signature);
        // The access token is added after signing and so is not part of api_sig.
        if (credential != null) {
            urlParam.set("access_token", credential.getAccessToken());
        }
        return urlParam;
    }

    private static HttpTransport buildHttpTransport() {
        Proxy proxy = NetworkUtils.getProxy();
        if (proxy != null)
            return new NetHttpTransport.Builder().setProxy(proxy).build();
        else
            return new NetHttpTransport.Builder().build();
    }

    private HttpRequestFactory createRequestFactory() {
        return buildHttpTransport().createRequestFactory(new ApiRequestInitializer(this));
    }

    private void updateUserAgent() {
        // Before setAppVersionName is called the name is null and String.format prints it as
        // "null"; with name "2.0" and version 3 the suffix reads "2.0 build3".
        userAgent = String.format("%s/Xiami_SDK %s build%d", ClientInfo.USER_AGENT, appVersionName, appVersion);
    }

    public static String getApiSig(Map<String, Object> params) {
        // Entries are ordered by ApiSigComparator and concatenated as key followed by value, e.g.
        // method=get gives "methodget" and v=1.1 gives "v1.1"; a List contributes its key followed
        // by its Pair seconds joined by commas, such as "idsa,b".
        Map<String, Object> sorted = new TreeMap<String, Object>(new ApiSigComparator());
        sorted.putAll(params);
        Iterator<?> it = sorted.entrySet().iterator();
        StringBuilder currentParams = new StringBuilder();
        while (it.hasNext()) {
            Entry<String, Object> entry = (Entry<String, Object>) it.next();
            Object value = entry.getValue();
            if (value instanceof List) {
                List<Pair> array = (List<Pair>) value;
                currentParams.append(entry.getKey());
                int arraySize = array.size();
                for (int i = 0; i < arraySize; i++) {
                    currentParams.append(array.get(i).second);
                    if (i < arraySize - 1) {
                        currentParams.append(",");
                    }
                }
            } else {
                currentParams.append(entry.getKey() + entry.getValue());
            }
        }
        return ApiClient.signer.getSignedData(appContext, currentParams.toString());
    }

    public void checkToken() throws ApiException, IOException {
        // Refresh happens only when a credential exists and the synchronized clock has reached its
        // expiry time.
        if (credential != null && SyncClock.getCurrentSyncMills() >= credential.getExpirationTimeMilliseconds()) {
            Logger2.d("old access token expired,refresh ....");
            refreshToken();
        }
    }

    public void refreshToken() throws ApiException, IOException {
        try {
            TokenResponse response = oauthFlow.refreshTokenRequest(credential.getRefreshToken()).execute();
            // The refreshed credential replaces the old one and is saved under the same secret
            // used at load.
            credential = oauthFlow.createAndStoreCredential(response, appSecret);
            Logger2.d("refresh by refresh token successed");
        } catch (TokenResponseException e) {
            e.printStackTrace();
            //服务器返回错误
            TokenErrorResponse errorResponse = e.getDetails();
            if (errorResponse != null) {
                String error = errorResponse.getError();
                Logger2.d("token response err:" + error);
                // Token-not-exist and invalid-grant mean the refresh token is unusable and become
                // ApiException; other server errors are rethrown; with no error details the
                // exception is dropped and the old credential kept.
                if (ERR_TOKEN_NOT_EXIST.equals(error) || ERR_INVALID_GRANT.equals(error)) {
                    Logger2.d("refresh by refresh token fail.");
                    throw new ApiException();
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * send request to API server in raw format
     *
     * @param requestMethod GET/POST/PUT/DELETE
     */
    public HttpResponse request(String method, Map<String, Object> params, String requestMethod, HttpContent content) throws ApiException, IOException {
        try {
            // Only invalid_grant aborts the request; other token errors, illegal arguments and
            // security exceptions are logged and the call proceeds with the current token.
            checkToken();
        } catch (TokenResponseException e) {
            e.printStackTrace();
            String error = e.getDetails().getError();
            Logger2.e("error:" + error);
            if (ERR_INVALID_GRANT.equals(error)) {
                throw new ApiException();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger2.e("error:" + e.getMessage());
        } catch (SecurityException e) {
            e.printStackTrace();
            Logger2.e("error:" + e.getMessage());
        }

        if (params == null) {
            // params is modified in place below, so a caller's map gains method, v, device_id,
            // api_key and call_id.
            params = new HashMap<String, Object>();
        }
        params.put("method", method);
        params.put("v", apiVersion);
        GenericUrl url = buildParams(ENDPOINT, params, deviceId);
        Logger2.d(url.build());
        HttpResponse response = null;
        HttpRequest httpRequest = createRequestFactory().buildRequest(requestMethod, url, content);
        try {
            response = httpRequest.execute();
            Logger2.v("resp received.");
        } catch (SocketTimeoutException e) {
            Logger2.w(url.build() + "\nsocket time out,try again.");
            // One retry on timeout with the same request; a second timeout propagates to the
            // caller.
            response = httpRequest.execute();
            Logger2.v("resp received.");
        }
        return response;
    }

}
