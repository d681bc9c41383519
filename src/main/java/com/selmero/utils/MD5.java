package com.selmero.utils;

import java.io.IOException;

/**
 * MD5 of a text for the old login (same digest as MD5Util).
 */
public class MD5 {

	public static String getMD5(String text) {
		try {
			return MD5Util.md5(text);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
