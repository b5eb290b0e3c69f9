/*
 * Builds Messages from the platform pool, with a what code and an obj in the shape the handlers
 * expect.
 */
package cn.evledex.calendar.util;

import android.os.Message;

public class HandlerUtil {

	public static Message obtainMessage(int what) {
		return obtainMessage(what, null);
	}

	/**
	 * The handlers read msg.obj as an Object[] whose first element is the value given (the
	 * contact screen's lists and responses); an Object[] given (several values) goes as it is, and
	 * so does a Map (the month and week pages' marks, read as the map itself).
	 */
	public static Message obtainMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		// Example: a String becomes new Object[]{ string }, while null, an Object[] or a Map
		// passes through unchanged.
		msg.obj = obj == null || obj instanceof Object[] || obj instanceof java.util.Map ? obj : new Object[] { obj };
		return msg;
	}
}
