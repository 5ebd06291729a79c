/*
 * Loads remote images into ImageViews through Volley. getInstance lazily creates one shared
 * instance and one RequestQueue, and volleyRequestImage sends each request through that queue with
 * BitmapCache.getInstance() as the bitmap cache.
 */
package com.letv.auto.res.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class LetvImageLoader {
	private static Context mContext;
	private static RequestQueue mQueue;
	private static LetvImageLoader mInstance;
	private LetvImageLoader(){
		
	}
	/**
	 * Each static field is set only while it is still null, so the context given on the first call
	 * builds the queue and later contexts are ignored.
	 */
	public static synchronized LetvImageLoader getInstance(Context context){
		if(mInstance==null){
			mInstance = new LetvImageLoader();
		}
		if(mQueue==null){
			mQueue = Volley.newRequestQueue(context);
		}
		if(mContext == null){
			mContext = context;
		}
		return mInstance;
	}
	
	public void volleyRequestImage(String requestUrl,ImageView imageView,int default_image_resId,int failed_image_resId){
		ImageLoader.ImageListener listener=ImageLoader.getImageListener(imageView, default_image_resId,failed_image_resId);
		// A new ImageLoader wraps the shared queue on every call.
		ImageLoader imageLoader = new ImageLoader(mQueue,BitmapCache.getInstance() );
		imageLoader.get(requestUrl,listener);
	}
	
	
}
