/*
 * Process-wide holder for a Volley RequestQueue: getInstance creates the single instance on first
 * call, onCreate stores the queue passed in, and getRequestQueue returns it, or null before
 * onCreate runs.
 */
package com.letv.auto.userinfo;

import com.android.volley.RequestQueue;

public class UserinfoApplication {

    private RequestQueue mRequestQueue;
    private static UserinfoApplication mInstance;
    
    public static UserinfoApplication getInstance(){
        if (mInstance == null) {
            mInstance = new UserinfoApplication();
        }
        return mInstance;
    }
    private UserinfoApplication(){
    }
    
	public void onCreate(RequestQueue rq) {
	    mRequestQueue = rq;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
