/*
 * Turns a string into Base64 ciphertext with DES in ECB mode and PKCS5 padding, keyed by the UTF-8
 * bytes of a string. The only entry point is encrypt, which returns null instead of throwing.
 */
package mail139.umcsdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 本地保存敏感数据时的加密：以8字节的key做DES加密，结果为Base64
 */
public class CryptoUtil {

	public static String encrypt(String key, String data) {
		if (data == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			// Padding rounds the ciphertext up to a multiple of 8 bytes: 5 data bytes give 8 bytes
			// (12 Base64 chars), and exactly 8 give 16 bytes (24 chars); NO_WRAP keeps it on one
			// line.
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.d("CryptoUtil", "encrypt failed: " + e);
			return null;
		}
	}
}
