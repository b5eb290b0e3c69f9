/*
 * Converts between date text and milliseconds with SimpleDateFormat in the device's default locale
 * and time zone.
 */
package cn.evledex.calendar.util;

import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatUtil {

	private static final String TAG = "DateFormatUtil";

	/**
	 * One shared instance. SimpleDateFormat is not thread-safe, which is why fmtStringToTimeMills
	 * locks on whatever format it is given.
	 */
	public static final SimpleDateFormat yyyy_mm_ddSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Milliseconds of the text in the format; 0 when empty or unparsable.
	 */
	public static long fmtStringToTimeMills(String dateStr, SimpleDateFormat format) {
		long ret = 0;
		if (!StringUtil.isNullOrEmpty(dateStr)) {
			try {
				synchronized (format) {
					ret = format.parse(dateStr).getTime();
				}
			} catch (Exception e) {
				EvtLog.e(TAG, e);
			}
		}
		return ret;
	}

	public static String fmtCalendarToString(long timeMillis, String format) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		return fmtCalendarToString(c, format);
	}

	public static String fmtCalendarToString(Calendar c, String format) {
		// Builds a new formatter on each call, so no locking is needed, at the cost of one
		// allocation per call.
		return new SimpleDateFormat(format, Locale.getDefault()).format(c.getTime());
	}
}
