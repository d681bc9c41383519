package com.selmero.utils;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * Clears the app's caches.
 */
public class DataCleanManager {

	/** Deletes the files under the internal cache directory. */
	public static void cleanInternalCache(Context context) {
		deleteFilesIn(context.getCacheDir());
	}

	/** Deletes the files under the external cache directory, when external storage is mounted. */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			deleteFilesIn(context.getExternalCacheDir());
	}

	private static void deleteFilesIn(File dir) {
		if (dir == null || !dir.isDirectory())
			return;
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				deleteFilesIn(file);
			file.delete();
		}
	}
}
