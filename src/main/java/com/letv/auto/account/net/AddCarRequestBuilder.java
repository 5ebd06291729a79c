/*
 * Builds the add-car request: an HTTP PUT to car_info/base on the car-service address that
 * RequestBuilder derives from the context.
 */
package com.letv.auto.account.net;

import android.content.Context;

import com.letv.auto.res.net.RequestBuilder;

public class AddCarRequestBuilder extends RequestBuilder {
    private static final String REQ_URL = "car_info/base";

    public AddCarRequestBuilder(Context context) {
        super(context, com.android.volley.Request.Method.PUT,
        		getCarServiceAddr(context, "https://") + REQ_URL);
    }
}
