/*
 * Splits an email address into user and domain parts, each trimmed.
 */
package com.evledex.thinkmail.lib.util;

/**
 * 邮件地址拆分
 */
public class ThinkMailStringUtils {

    /**
     * "user@domain"拆为{"user", "domain"}；没有@时domain为""
     */
    public static String[] splitEmail(String email) {
        String[] retParts = new String[2];
        // The last @ is used, so "a@b@c" gives {"a@b", "c"}, and "@host" gives an empty user; a
        // null email throws NullPointerException.
        int pos = email.lastIndexOf('@');
        if (pos < 0) {
            retParts[0] = email.trim();
            retParts[1] = "";
        } else {
            retParts[0] = email.substring(0, pos).trim();
            retParts[1] = email.substring(pos + 1).trim();
        }
        return retParts;
    }
}
