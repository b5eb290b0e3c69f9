/*
 * Null-tolerant string helpers: an emptiness check, quote doubling for SQL literals and lowercase
 * file extensions.
 */
package com.evledex.thinkmail.lib.helper;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * SQL文本中的单引号转义
     */
    public static String FormatStringToDB(String s) {
        if (s == null) {
            return "";
        }
        // e.g. O'Neil becomes O''Neil, which can sit inside a single-quoted SQL literal.
        return s.replace("'", "''");
    }

    /**
     * 文件扩展名（小写，不含点），没有扩展名时返回""
     */
    public static String getFileType(String fileName) {
        if (fileName == null) {
            return "";
        }
        int pos = fileName.lastIndexOf('.');
        // A trailing dot means no extension: "a." gives "", while "Photo.JPG" gives "jpg".
        if (pos < 0 || pos == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(pos + 1).toLowerCase(Locale.US);
    }
}
