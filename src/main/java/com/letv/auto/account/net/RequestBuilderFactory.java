/*
 * Maps each RequestType to the RequestBuilder subclass for that call and returns a new instance
 * every time.
 */
package com.letv.auto.account.net;

import android.content.Context;

import com.letv.auto.res.net.RequestBuilder;

public class RequestBuilderFactory {
    /**
     * Each constant has exactly one case below; a constant added without a case falls to the
     * default throw.
     */
    public static enum RequestType {
        TYPE_LOGIN,
        TYPE_ADD_CAR,         // 绑定车辆信息列表
        TYPE_GET_CAR,      // 获取车辆对应表
        TYPE_QUERY_CAR,
        TYPE_REMOVE_CAR
    }

    public static RequestBuilder buildRequestBuilder(Context context, RequestType type) {
        RequestBuilder builder;
        switch (type) {
            case TYPE_LOGIN:
                builder = new LoginRequestBuilder(context);
                break;
            case TYPE_ADD_CAR:
                builder = new AddCarRequestBuilder(context);
                break;
            case TYPE_GET_CAR:
                builder = new GetCarRequestBuilder(context);
                break;
            case TYPE_QUERY_CAR:
            	builder = new QueryAccountCarRequestBuilder(context);
            	break;
            case TYPE_REMOVE_CAR:
            	builder = new RemoveCarRequestBuilder(context);
            	break;
            default:
            	// Unreachable for the five current constants; a null type throws
            	// NullPointerException at the switch instead.
            	throw new IllegalArgumentException();
        }
        return builder;
    }
}
