package cn.evledex.library.util;

import android.util.Log;

/**
 * Log wrapper switched on and off by the debug_log_enable / error_log_enable config values.
 */
public class EvtLog {

	public static boolean IS_DEBUG_LOGGABLE = true;
	public static boolean IS_ERROR_LOGGABLE = true;

	public static void d(String tag, String msg) {
		if (IS_DEBUG_LOGGABLE) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (IS_DEBUG_LOGGABLE) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(Class<?> cls, String tag, String msg) {
		if (IS_DEBUG_LOGGABLE) {
			Log.i(tag, cls.getSimpleName() + ": " + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (IS_DEBUG_LOGGABLE) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, Throwable tr) {
		if (IS_DEBUG_LOGGABLE) {
			Log.w(tag, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (IS_ERROR_LOGGABLE) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, Throwable tr) {
		if (IS_ERROR_LOGGABLE) {
			Log.e(tag, String.valueOf(tr), tr);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (IS_ERROR_LOGGABLE) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
