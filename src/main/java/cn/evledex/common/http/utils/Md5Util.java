/*
 * Computes the MD5 digest of a string's bytes, encoded in the platform default charset, and
 * returns it as 32 lowercase hex characters; md5Upper gives the uppercase form.
 */
package cn.evledex.common.http.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

	/**
	 * 校验数据生成MD5;
	 */
	public static final String md5(String strSrc) {

		String result = null;
		try {
			MessageDigest alga = MessageDigest.getInstance("MD5");
			alga.update(strSrc.getBytes());
			byte[] digesta = alga.digest();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < digesta.length; i++) {
				// Bytes below 0x10 print as a single hex digit, so a leading zero is added: 0x0A
				// becomes "0a", keeping exactly two characters per byte.
				if (Integer.toHexString(0xFF & digesta[i]).length() == 1) {
					buf.append("0").append(Integer.toHexString(0xFF & digesta[i]));
				} else {
					buf.append(Integer.toHexString(0xFF & digesta[i]));
				}
			}
			result = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 转成大写格式;
	 */
	private static String md5Upper(String s) {
		return md5(s).toUpperCase();
	}

}
