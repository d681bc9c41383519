package com.selmero.constant;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES of the server's replies: DES/CBC/PKCS5Padding, key and IV are the key string's bytes, the cipher text is Base64.
 */
public class DESUtil {

	public static String decryptDES(String decryptString, String decryptKey) throws Exception {
		byte[] keyBytes = decryptKey.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		byte[] plain = cipher.doFinal(Base64.decode(decryptString, Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}
