/*
 * Repairs mail text whose bytes were read as ISO-8859-1 characters. It turns each character back
 * into one byte, decodes with a primary charset, and keeps the result only when it passes
 * CharsetUtil's checks; otherwise it tries a fallback charset. getDecodeString runs
 * CharsetDetector first and returns ASCII input untouched before delegating with UTF-8.
 * detectUFFFD decodes a second, encoded form when the first holds replacement characters.
 */
package com.evledex.thinkmail.lib.charsettool;

import android.text.TextUtils;

import com.evledex.thinkmail.lib.mail.internet.MimeUtility;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class MimeUtil {

	public static final String MULTIPART = "multipart/*";

	/*
	 * （仅针对由邮件服务器端给出编码的时候抽出来处理） 可以返回正确字符串，且与iso-8859-1编码相同的，
	 * 则直接返回编码(iso-8859-1、gb2312、GBK、GB18030)不变，那么就直接返回字符串即可、 否则，先不论编码类型，进行转码
	 * （探测字符可能是乱码或不可用字符），可以返回正确字符串，再次转回utf-8；
	 * 如果三次判定都失败，那么就返回原始字符串
	 */
	public static String getDecoderString(String str, String charSet) {
		try {
			// GBK is tried first with UTF-8 as fallback. When charSet names something other than
			// GBK, that charset becomes primary and GBK becomes the fallback, e.g. "utf-8" tries
			// utf-8 and then gbk.
			String firstCharset = "gbk";
			String tempCharset = "utf-8";
			if (TextUtils.isEmpty(str)) {
				str = "";
			} else {
				if (!TextUtils.isEmpty(charSet)) {
					/* 解码编码优先以解码后的普通CharSet优先解码 */
					/* begin 增加下面代码去掉 x-GBK x-utf-8 */
					if ("x-gbk".equalsIgnoreCase(charSet)) {
						charSet = "gbk";
					} else if ("x-utf-8".equalsIgnoreCase(charSet)) {
						charSet = "utf-8";
					}
					/* end */

					/* 尝试将编码转为title头指定编码 */
					if (!"gbk".equalsIgnoreCase(charSet)) {
						firstCharset = charSet;
						tempCharset = "gbk";
					}

					/* 针对可以解码编码进行解码 */
					if (charSet.equalsIgnoreCase("gbk")
							|| charSet.equalsIgnoreCase("gb2312")
							|| charSet.equalsIgnoreCase("utf-8")) {
					} else {
						/* 否则可能是其它编码，不解码在此直接返回 */
						return str;
					}
				}

				// Only strings with every char at or below U+00FF are re-decoded, since each such
				// char can stand for one raw byte. Text already holding wider chars is returned as
				// is.
				if (!CharsetUtil.checkIsUTF(str)) {
					byte[] by_temp = str.getBytes("ISO8859_1");// 1.使用iso-8859-1给出的解码指回原始字节流
					String dstRtn = new String(by_temp, firstCharset);// 2.然后再用原给出解码解码
					/*
					 * (1)解码原给出编码不是为utf-8且使用gbk、title头给出编码解码不是乱码 或
					 * (2)原给出编码是utf-8或utf8且解码不是乱码
					 */
					if ((!firstCharset.equalsIgnoreCase("utf-8") && !firstCharset
							.equalsIgnoreCase("utf8"))
							&& CharsetUtil.checkIsUTF(dstRtn)
							|| ((firstCharset.equalsIgnoreCase("utf-8") || firstCharset
									.equalsIgnoreCase("utf8")) && CharsetUtil
									.isRightUTF(dstRtn))) {
						// A non-UTF-8 decode is accepted if it produced at least one char above
						// U+00FF. A UTF-8 decode is accepted if every char lies in CharsetUtil's
						// allowed ranges.
						str = dstRtn;
					} else {
						by_temp = str.getBytes("ISO8859_1");
						// The fallback result is kept only if it yields a char above U+00FF;
						// otherwise str stays as it was. Any exception also returns str unchanged.
						String dstRtnAgain = new String(by_temp, tempCharset);// 使用备选编码解码
						if (CharsetUtil.checkIsUTF(dstRtnAgain)) {
							str = dstRtnAgain;
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return str;
	}

	/**
	 * 判定字符的编码，尝试转为各字符集看是否能解码为普通字符(非乱码与汉字)
	 * 
	 * @param str
	 * @return
	 */
	public static String getDecodeString(String str) {
		if (!TextUtils.isEmpty(str)) {
			String encDefault = null;
			String encDest;
			try {
				/* 判定是否为ASCII */
				if (Charset.forName("ISO-8859-1") == Charset.defaultCharset()) {
					encDefault = null;
				} else {
					encDefault = Charset.forName("ISO-8859-1").displayName();
				}

				encDest = null;
				if (encDefault != null) {
					encDest = CharsetDetector.detectEncoding(str
							.getBytes(encDefault));
				}
				if (encDest != null
						&& Charset.forName("ASCII") == Charset.forName(encDest)) {
					// 若为ASCII。可能吏原数据是非UTF-8，则直接返回
					return str;
				} else {
					str = getDecoderString(str, "utf-8");
				}
			} catch (Exception e) {
				str = getDecoderString(str, "utf-8");
			}
		}
		return str;
	}
	/**
	 * 该功能是检测参数s中是否存在UFFFD字符，存在则为乱码，用b64string重新解码后返回； 如果不存在则直接返回s。
	 * @param s
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String detectUFFFD(String s, String b64string) throws UnsupportedEncodingException {
		boolean b = false;
		byte[] by = s.getBytes("utf-8");
		// Looks for two consecutive U+FFFD replacement characters, whose UTF-8 bytes are EF BF BD
		// EF BF BD. A single U+FFFD does not trigger decoding b64string.
		for(int i=0; i< by.length-5; i++){
			if(Converse.bytetoint(by[i]) == 0xef && Converse.bytetoint(by[i+1]) == 0xbf && Converse.bytetoint(by[i+2]) == 0xbd
					&& Converse.bytetoint(by[i+3]) == 0xef && Converse.bytetoint(by[i+4]) == 0xbf && Converse.bytetoint(by[i+5]) == 0xbd)
				b = true;
		}
		return b ? MimeUtility.decodeText(b64string, "iso-8859-1"): s;
	}
}
