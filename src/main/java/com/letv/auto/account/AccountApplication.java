/*
 * Holds one lazily created instance that stores a Volley RequestQueue; onCreate must run before
 * getRequestQueue, which returns null until then.
 */
package com.letv.auto.account;

import com.android.volley.RequestQueue;

public class AccountApplication {
    private static AccountApplication mInstance;
    private RequestQueue mRequestQueue;

    public static AccountApplication getInstance() {
        if (mInstance == null)
            mInstance = new AccountApplication();
        return mInstance;
    }

    private AccountApplication() {

    }

    public void onCreate(RequestQueue rq) {
        mRequestQueue = rq;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
