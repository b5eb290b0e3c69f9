/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters; md5Upper
 * returns the same hex in uppercase.
 */
package com.evledex.thinkmail.lib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 对字符串进行MD5加密
 */
public class Md5Coder {

	/**
	 * MD5加密
	 * 
	 * @param src
	 *            :加密前的字符串
	 * @return String : 加密后结果
	 */
	public static final String md5(String src) {
		String result = null;
		try {

			MessageDigest md = MessageDigest.getInstance("MD5");

			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			byte[] bytes = src.getBytes();
			byte[] bytes_md5 = md.digest(bytes);
			StringBuffer md5StrBuff = new StringBuffer();
			for (int i = 0; i < bytes_md5.length; i++) {
				// Pads bytes below 0x10; e.g. 0x0a gives "a", which is written as "0a", so each
				// byte always takes two characters.
				if (Integer.toHexString(0xFF & bytes_md5[i]).length() == 1)// 只有一位十六进制时补0
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & bytes_md5[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & bytes_md5[i]));
			}
			return md5StrBuff.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * MD5加密,返回字符串为大写
	 * 
	 * @param src
	 *            :加密前的字符串
	 * @return String : 加密后结果
	 */
	public static final String md5Upper(String src) {
		// Only the letter case differs from md5, e.g. "0a" becomes "0A".
		String upperStr = md5(src).toUpperCase();
		return upperStr;
	}
}
