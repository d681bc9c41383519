/*
 * Lazily builds, on the first getInstance call, one holder of a Volley request queue and an image
 * loader that uses that queue and caches bitmaps in a BitmapCache.
 */
package com.selmero.utils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.selmero.app.EhuaApplication;
import com.selmero.cache.BitmapCache;

/**
 * One Volley request queue and image loader for the whole app.
 */
public class VolleySingleton {

	private static VolleySingleton instance;

	private RequestQueue requestQueue;

	private ImageLoader imageLoader;

	private VolleySingleton() {
		requestQueue = Volley.newRequestQueue(EhuaApplication.getAppContext());
		imageLoader = new ImageLoader(requestQueue, new BitmapCache());
	}

	/**
	 * Synchronized so two threads calling at once cannot both see null and build two queues.
	 */
	public static synchronized VolleySingleton getInstance() {
		if (instance == null) {
			instance = new VolleySingleton();
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
