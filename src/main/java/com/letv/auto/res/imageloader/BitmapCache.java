/*
 * A single process-wide Volley image cache that keeps decoded bitmaps in memory by URL. The LRU
 * limit and sizeOf are both in bytes, so older bitmaps are evicted once their total byte count
 * passes the limit.
 */
package com.letv.auto.res.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * One process-wide memory cache of loaded images, bounded to an eighth of the heap.
 */
public class BitmapCache implements ImageLoader.ImageCache {
	private static BitmapCache sInstance;
	/**
	 * Example: a 256 MB maximum heap gives a 32 MB limit.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized BitmapCache getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapCache();
		}
		return sInstance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
