/*
 * Orders items by the string each returns from obtainFirstLetter. Each string is encoded to GB2312
 * bytes and decoded back as GBK. The results are then compared one character at a time, using a
 * number built from at most the first three GBK bytes of each character. When one string is a
 * prefix of the other, the shorter sorts first. If either charset is unsupported, plain
 * String.compareTo order is used instead.
 */
package com.evledex.thinkmail.lib.comparator;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;

public class PinYinComparator implements Comparator<PinYinComparator.PinYin> {
	
	//定义需要比较的两种编码
	private static final String __ENCODE__ = "GBK";
	private static final String __SERVER_ENCODE__ = "GB2312";
	
	public interface PinYin 
	{
		/**
		 * 获取名字的第一个首字母
		 * @return 字符串
		 */
		public String obtainFirstLetter();
	}

	@Override
	public int compare(PinYin lhs, PinYin rhs) {
		
		// Both items must return non-null strings, because getBytes on a null throws
		// NullPointerException.
		return pinyinCompare(lhs.obtainFirstLetter(), rhs.obtainFirstLetter());
	}
	
	public int pinyinCompare(String s1, String s2){
		String m_s1 = "";
		String m_s2 = "";
		int result = 0;
		try {
			// GBK extends GB2312, so GB2312 text survives the round trip unchanged. Characters
			// that GB2312 cannot encode are turned into its replacement bytes first.
			m_s1 = new String(s1.getBytes(__SERVER_ENCODE__),__ENCODE__);
			m_s2 = new String(s2.getBytes(__SERVER_ENCODE__),__ENCODE__);
		} catch (UnsupportedEncodingException e) {
			return s1.compareTo(s2);
		}
		result = chineseCompareTo(m_s1, m_s2);
		return result;
	}
	
	//得到汉字字符的编码
	public int getCharCode(String str){
		// Returns -1 for null or empty input. chineseCompareTo always passes one-character
		// strings, so it never gets this result.
		if(str == null || str.equals("")) return -1;
		byte[] bts;
		try {
			bts = str.getBytes(__ENCODE__);
		} catch (UnsupportedEncodingException e) {
			bts = str.getBytes();
		}
		int code = 0;
		for(int i=0; (i<bts.length) && (i<=2); i++){
			// Java bytes are signed, so a two-byte character whose bytes are -80 and -95 gives (0
			// * 100 - 80) * 100 - 95 = -8095. The letter 'a' gives 97, so it sorts after such a
			// character.
			code = (code * 100) + bts[i];
		}
		return code;
	}
	
	public int chineseCompareTo(String str1, String str2){
		int len1 = str1.length();
		int len2 = str2.length();
		int n = Math.min(len1, len2);
		for (int i = 0; i < n; i++) {
			String s1m = str1.charAt(i) + "";
			String s2m = str2.charAt(i) + "";
			int cc1 = getCharCode(s1m);
			int cc2 = getCharCode(s2m);
			if (cc1 != cc2) {
				return cc1 - cc2;
			}
		}
		// All shared positions are equal here, so the length difference decides: "ab" against
		// "abc" gives -1.
		return len1 - len2;
	}

}
