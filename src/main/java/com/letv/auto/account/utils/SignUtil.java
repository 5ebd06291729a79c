package com.letv.auto.account.utils;

import android.text.TextUtils;

import com.letv.auto.res.net.RequestBuilder;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Signs a request query for the account server.
 */
public class SignUtil {

    /**
     * The whole signed query: the non-empty params sorted by name, then the sign made from them by
     * the user-info library's signer. The values are taken as given (already URL-encoded).
     */
    public static String md5SignString(HashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (java.util.Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!TextUtils.isEmpty(e.getValue())) {
                query.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return query.append(RequestBuilder.KEY_SIGN).append('=')
                .append(com.letv.auto.userinfo.request.SignUtil.md5SignString(params)).toString();
    }
}
