/*
 * Holds stateless checks for numbers and passwords entered during sign-up or password change: all
 * digits, all one repeated character, and ascending or descending digit runs. isDigit is shared by
 * the run checks and by TelephoneNumMatch, and every check returns false for null or empty input.
 */
package com.evledex.thinkmail.lib.util;

/**
 * 注册、改密时的输入检查
 */
public class VerificationUtil {

    public static boolean isDigit(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, such as full-width digits, not
            // only ASCII '0' to '9'.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 所有字符都相同（如"111111"）
     */
    public static boolean equalStr(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        // Every character is compared with the first, so a one-character string like "a" counts as
        // all equal.
        for (int i = 1; i < str.length(); i++) {
            if (str.charAt(i) != str.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 连续递增的数字（如"123456"）
     */
    public static boolean isOrderNumeric(String str) {
        return isOrder(str, 1);
    }

    /**
     * 连续递减的数字（如"654321"）
     */
    public static boolean isOrderNumeric_(String str) {
        return isOrder(str, -1);
    }

    private static boolean isOrder(String str, int step) {
        // Strings shorter than two digits never count as a run, so "7" gives false for both
        // directions.
        if (!isDigit(str) || str.length() < 2) {
            return false;
        }
        for (int i = 1; i < str.length(); i++) {
            // Neighbouring chars must differ by exactly step: for "123456" each difference is 1,
            // while "890" fails because '0' − '9' is −9; there is no wrap-around from 9 to 0.
            if (str.charAt(i) - str.charAt(i - 1) != step) {
                return false;
            }
        }
        return true;
    }
}
