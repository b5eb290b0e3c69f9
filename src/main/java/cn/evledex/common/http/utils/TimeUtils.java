/*
 * Returns a new Date set to the current system time on each call.
 */
package cn.evledex.common.http.utils;

import java.util.Date;

public class TimeUtils {

	public static Date now() {
		return new Date();
	}
}
