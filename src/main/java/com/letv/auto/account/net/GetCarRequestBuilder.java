/*
 * Builds the request that fetches car type information: an HTTP GET to car_type/info on the
 * car-service address derived from the context.
 */
package com.letv.auto.account.net;

import android.content.Context;

import com.letv.auto.res.net.RequestBuilder;

public class GetCarRequestBuilder extends RequestBuilder {
    private static final String REQ_URL = "car_type/info";

    public GetCarRequestBuilder(Context context) {
        super(context, com.android.volley.Request.Method.GET,
        		getCarServiceAddr(context, "https://") + REQ_URL);
    }
}
