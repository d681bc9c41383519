/*
 * Keeps decoded images in memory for Volley's ImageLoader, keyed by the string the loader passes
 * in. Least recently used entries are evicted once their pixel bytes pass 8 MB.
 */
package com.selmero.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * In-memory cache of loaded images for Volley's ImageLoader, bounded by bytes.
 */
public class BitmapCache implements ImageCache {

	private static final int MAX_SIZE = 8 * 1024 * 1024;

	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(MAX_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Each entry is weighed in bytes (row bytes times height), the same unit as MAX_SIZE;
			// a 100×100 ARGB_8888 bitmap weighs 40,000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
