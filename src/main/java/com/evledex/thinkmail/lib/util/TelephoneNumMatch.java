/*
 * Maps an 11-digit number to a carrier code by its first three digits, looked up in three fixed
 * prefix tables in turn. The input is trimmed once in the constructor, and matchNum can then be
 * called any number of times with the same result.
 */
package com.evledex.thinkmail.lib.util;

/**
 * 手机号所属运营商：1 移动，2 联通，3 电信，0 不是手机号
 */
public class TelephoneNumMatch {

    private static final String[] MOBILE = {"134", "135", "136", "137", "138", "139", "147", "150", "151", "152",
            "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198"};
    private static final String[] UNICOM = {"130", "131", "132", "145", "155", "156", "166", "171", "175", "176",
            "185", "186", "196"};
    private static final String[] TELECOM = {"133", "149", "153", "173", "174", "177", "180", "181", "189", "190",
            "191", "193", "199"};

    private final String mNum;

    public TelephoneNumMatch(String num) {
        // A null number is stored as "" so matchNum never sees null and simply returns 0 for it.
        mNum = num == null ? "" : num.trim();
    }

    public int matchNum() {
        // Length and digits are checked first: " 13812345678 " passes after trimming, while
        // "+8613812345678" (14 characters) or a number with spaces inside gives 0.
        if (mNum.length() != 11 || !VerificationUtil.isDigit(mNum)) {
            return 0;
        }
        // Tables are checked in order mobile, unicom, telecom, so a prefix present in two tables
        // would take the first; a prefix in none, such as "100", gives 0.
        String prefix = mNum.substring(0, 3);
        if (contains(MOBILE, prefix)) {
            return 1;
        }
        if (contains(UNICOM, prefix)) {
            return 2;
        }
        if (contains(TELECOM, prefix)) {
            return 3;
        }
        return 0;
    }

    private static boolean contains(String[] list, String s) {
        for (String item : list) {
            if (item.equals(s)) {
                return true;
            }
        }
        return false;
    }
}
