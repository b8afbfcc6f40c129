package com.lantetix.reportinfo.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption for report signatures; the key's first 8 bytes are used.
 */
public final class CipherUtil {

	/**
	 * DESKeySpec needs at least 8 key bytes and uses the first 8. PKCS5 padding makes the output a
	 * multiple of 8 bytes, e.g. 5 bytes in gives 8 out.
	 */
	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return cipher.doFinal(data);
	}
}
