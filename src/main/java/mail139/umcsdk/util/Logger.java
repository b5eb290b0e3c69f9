/*
 * Forwards to android.util.Log with every tag prefixed "umcsdk.". String.valueOf turns a null
 * message into "null" before it reaches Log.
 */
package mail139.umcsdk.util;

import android.util.Log;

/**
 * SDK日志，统一加前缀，便于过滤
 */
public class Logger {
	private static final String PREFIX = "umcsdk.";

	public static void info(String tag, String msg) {
		Log.i(PREFIX + tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(PREFIX + tag, String.valueOf(msg));
	}

	/**
	 * Logs at the same debug level as d, with the same prefix.
	 */
	public static void debug(String tag, String msg) {
		Log.d(PREFIX + tag, String.valueOf(msg));
	}
}
