package com.selmero.utils;

/**
 * A picture of an ImageBucket (one picked for a post).
 */
public class ImageItem {
	public String imagePath;
}
