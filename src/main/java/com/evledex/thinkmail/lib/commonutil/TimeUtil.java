/*
 * Formats the current local time in one of two fixed patterns; each call builds a new
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package com.evledex.thinkmail.lib.commonutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前时间的文本
 */
public class TimeUtil {

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * yyyyMMddHHmmss，可用作文件名
     */
    public static String getCurrentTime1() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
