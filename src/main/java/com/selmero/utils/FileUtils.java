package com.selmero.utils;

import java.io.File;

import android.os.Environment;

/**
 * The app's directories on external storage (the camera app writes there too).
 */
public class FileUtils {

	/** The app's root directory, made when missing. */
	public static String rootPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "ehua");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The directory of the cached garment model images, made when missing. */
	public static String modelDir() {
		File dir = new File(rootPath(), "model");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
