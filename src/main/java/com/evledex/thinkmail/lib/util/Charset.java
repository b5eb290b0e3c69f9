/*
 * Re-decodes text in which every char is at most 255. getDecoderString turns the content back into
 * bytes with cp1252 and decodes them with a primary charset, then a secondary one, and keeps the
 * first result that isRightUTF accepts. isRightUTF accepts a string only when patutf finds no char
 * outside printable ASCII and the listed CJK, kana, Hangul and fullwidth ranges. isNumeric is a
 * separate digit check.
 */
package com.evledex.thinkmail.lib.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 * 
 */
public class Charset {

	public static final String regutf = "[^ -~\u3400-\u4db5\u4e00-\u9fa5\u9fa6-\u9fbb"
			+ "\uf900-\ufa2d\ufa30-\ufa6a\ufa70-\ufad9\\x{20000}-\\x{2a6d6}"
			+ "\\x{2f800}-\\x{2fa1d}\uff00-\uffef\u2e80-\u2eff\u3000-\u303f"
			+ "\u31c0-\u31ef\u3040-\u309f\u30a0-\u30ff\u31f0-\u31ff"
			+ "\uac00-\ud7af\u1100-\u11ff\u3130-\u318f]";

	public static final Pattern patutf = Pattern.compile(regutf);
	
	/**
	 * 这是一个比较糟糕的解码实现
	 * 
	 * @param content
	 * @param charset
	 * @return
	 */
	public static String getDecoderString(String content, String charset) {
		try {

			String test_p_charset = "gbk"; // 测试编码
			String test_s_charset = "utf-8"; // 次测试编码
			if (content != null && !content.equals("")) {
				if (charset != null && !charset.equals("")) {
					// Maps x- prefixed aliases to plain names. Charset utf-8 makes the order utf-8
					// then gbk; gbk, a null charset or an empty one keeps gbk then utf-8.
					if ("x-gbk".equalsIgnoreCase(charset)) {
						charset = "gbk";
					} else if ("x-utf-8".equalsIgnoreCase(charset)) {
						charset = "utf-8";
					}

					// 如果charset不是gbk，先用charset解码，再用gbk解码
					if (!"gbk".equalsIgnoreCase(charset)) {
						test_p_charset = charset;
						test_s_charset = "gbk";
					}

				}
				// A string already holding any char above 255 is taken as properly decoded and
				// returned unchanged.
				if (!checkIsUTF(content)) {

					String gbkstr = new String(content.getBytes("cp1252"),
							test_p_charset);
					if (isRightUTF(gbkstr)) {
						return gbkstr;
					}

					String utfstr = new String(content.getBytes("cp1252"),
							test_s_charset);
					if (isRightUTF(utfstr)) {
						return utfstr;
					}
				}
			} else {
				content = "";
			}

		} catch (Exception e) {

		}
		// Any exception, including an unsupported charset name, ends here and returns the input as
		// it is; null or empty content comes back as an empty string.
		return content;
	}

	/**
	 * 是utf8?
	 * 
	 * @param tmpstr
	 * @return
	 */
	public static boolean isRightUTF(String tmpstr) {
		Matcher m = patutf.matcher(tmpstr);
		boolean b = m.find();
		if (!b) {
			return true;
		}
		return false;
	}
	
    /**
     * 判定一段字符串是否是扩展字符
     */
    public static boolean checkIsUTF(String str) {
        char[] charstr = str.toCharArray();
        boolean result = false;
        for (int i = 0; i < charstr.length; i++) {
            if (charstr[i] > 255) {
                result = true;
                break;
            }
        }
        return result;
    }
	
	/**
	 * Matches zero or more digits, so an empty string counts as numeric; a null argument throws.
	 */
	public static boolean isNumeric(String str){
	     Pattern pattern = Pattern.compile("[0-9]*");
	     Matcher isNum = pattern.matcher(str);
	     return isNum.matches();
	}
}
