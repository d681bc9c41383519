/*
 * Stand-in for the open-API signing kit's AndroidSecretUtil (not served by any registry): signs the parameters with
 * the secret, MD5 (upper-case hex) of secret + every name and value sorted by name + secret. The stub server checks it.
 */
package com.alibaba.demo.common;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AndroidSecretUtil {

	public static String getToken(List<Parameter> params, String secret) throws IOException {
		List<Parameter> sorted = new ArrayList<Parameter>(params);
		Collections.sort(sorted, new Comparator<Parameter>() {
			@Override
			public int compare(Parameter a, Parameter b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder text = new StringBuilder(secret);
		for (Parameter param : sorted) {
			text.append(param.getName()).append(param.getValue() == null ? "" : param.getValue());
		}
		text.append(secret);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
