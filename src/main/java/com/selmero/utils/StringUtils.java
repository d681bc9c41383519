package com.selmero.utils;

/**
 * Empty checks of texts. The text is not trimmed: a text of spaces is not empty.
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
