package com.selmero.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Bitmap helpers of the designer.
 */
public class ImgUtils {

	private static final String TAG = "ImgUtils";

	/** Logs the size and config of a bitmap. */
	public static void log(Bitmap bitmap) {
		if (bitmap == null)
			Log.d(TAG, "bitmap: null");
		else
			Log.d(TAG, "bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getConfig());
	}

	/** Writes the bitmap to the file as PNG (keeps transparency); a failure is logged. */
	public static void saveBitmapToFile(Bitmap bitmap, File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "save " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "close " + file, e);
				}
			}
		}
	}
}
