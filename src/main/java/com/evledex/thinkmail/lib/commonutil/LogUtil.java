/*
 * Static logging facade built around a fixed default tag. Each single-argument method passes that
 * tag to its two-argument overload, and e(Throwable) passes it with the text "error". The
 * overloads that take a tag have empty bodies, so every call returns without producing output. A
 * private helper walks the current thread's stack.
 */
package com.evledex.thinkmail.lib.commonutil;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "ThinkMail";
    /**
     * v < d < i < w < e
     */
    private static int LOG_LEVAL = Log.DEBUG;

    /**
     * Native frames and frames of Thread or of this class are skipped, but no frame is recorded.
     * The result is therefore null only when the stack array is null, and the empty string
     * otherwise.
     */
    private static String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) {
            return null;
        }
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            // A new instance is made only to read this class's name for the comparison.
            if (st.getClassName().equals(new LogUtil().getClass().getName())) {
                continue;
            }

        }

        return "";
    }

    public static void i(Object msg) {
        i(TAG, msg);
    }

    public static void i(String tag, Object msg) {
    }

    public static void i(String tag, Object msg, Throwable ex) {
    }

    public static void v(Object msg) {
        v(TAG, msg);
    }

    public static void v(String tag, Object msg) {
    }

    public static void v(String tag, Object msg, Throwable ex) {
    }

    public static void w(Object msg) {
        w(TAG, msg);
    }

    public static void w(String tag, Object msg) {
    }

    /**
     * Unlike the other three-argument overloads, this one takes a String message and an Exception
     * rather than an Object and a Throwable.
     */
    public static void w(String tag, String message, Exception ex) {
    }

    public static void e(Object msg) {
        e(TAG, msg);
    }

    public static void e(String tag, Object msg) {
    }

    public static void e(Throwable ex) {
        e(TAG, "error", ex);
    }

    public static void e(String tag, String message, Throwable ex) {
    }

    public static void d(Object msg) {
        d(TAG, msg);
    }

    public static void d(String tag, Object msg) {
    }

    public static void d(String tag, Object msg, Throwable ex) {
    }
}
