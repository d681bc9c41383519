/*
 * Returns the default display's width in pixels through the window service; getWidth is
 * deprecated, which is why the warning is suppressed.
 */
package com.selmero.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getWidth() ;
	}
}
