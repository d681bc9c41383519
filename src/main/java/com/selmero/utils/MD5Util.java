/*
 * Hashes a text with MD5 over its UTF-8 bytes and writes the digest as hex, two characters per
 * byte; a missing algorithm becomes an IOException.
 */
package com.selmero.utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a password as lower-case hex, as the server stores it.
 */
public class MD5Util {

	public static String md5(String text) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// The high nibble goes first, and masking with 0xf drops the sign bits, so the
				// byte -1 gives "ff".
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
