/*
 * Classifies a string by its first character only: Han script, ASCII letter or ASCII digit. Each
 * check returns false for null or empty input, and the rest of the string is never examined.
 */
package com.evledex.thinkmail.lib.util;

/**
 * 按首字符判断名称类别：汉字、字母、数字
 */
public class PingYinUtil {

    public static boolean isHanZi(String str) {
        // UnicodeScript.of works on a single char here, so a first character outside the Basic
        // Multilingual Plane is judged by its high surrogate and does not count as Han.
        return str != null && str.length() > 0
                && Character.UnicodeScript.of(str.charAt(0)) == Character.UnicodeScript.HAN;
    }

    public static boolean isLetter(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        char c = str.charAt(0);
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isNumber(String str) {
        return str != null && str.length() > 0 && str.charAt(0) >= '0' && str.charAt(0) <= '9';
    }
}
