package com.selmero.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a new post (at most PublicWay.num).
 */
public class Bimp {
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
