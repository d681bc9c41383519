/*
 * A static shared cache from name to Bitmap. clear recycles each bitmap before emptying the map.
 */
package com.selmero.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public abstract class DIYBitmapUtil {
	public static Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();

	private DIYBitmapUtil() {
	}

	public static void clear() {
		for (String key : bitmapMap.keySet()) {
			Bitmap bitmap = bitmapMap.get(key);
			// Bitmaps recycled here must not be drawn again by any holder.
			bitmap.recycle();
		}
		bitmapMap.clear();
	}

}
