/*
 * A plain holder for a bucket's name, image count and image list.
 */
package com.selmero.utils;

import java.util.List;

public class ImageBucket {
	public String bucketName;
	public int count = 0;
	public List<ImageItem> imageList;
}
