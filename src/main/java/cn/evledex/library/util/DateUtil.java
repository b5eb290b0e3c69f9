package cn.evledex.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting of the library; the server date fields use the formats below.
 */
public class DateUtil {

	private static final String TAG = "DateUtil";

	public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";

	public static final long HOUR_TIMEMILLS = 1000 * 60 * 60;
	public static final long MINUTE_TIMEMILLS = 1000 * 60;

	/** yyyy-MM-dd HH:mm:ss, the server's create/modify time format. */
	public static final SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT_DEFAULT, Locale.getDefault());

	private static final SimpleDateFormat yyyy_mm_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public static SimpleDateFormat getSimpleDateFormat(String format) {
		return new SimpleDateFormat(format, Locale.getDefault());
	}

	/**
	 * Formats the milliseconds with the format; "" on failure.
	 */
	public static String fmtTimeMillsToString(long milliseconds, SimpleDateFormat format) {
		String result = "";
		try {
			result = format.format(new Date(milliseconds));
		} catch (Exception e) {
			EvtLog.e(TAG, e);
		}
		return result;
	}

	/**
	 * Parses the text with the format; 0 when it is empty or does not parse.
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

	/**
	 * A server date (yyyy-MM-dd) plus a server time (HHmm as a number, e.g. "800" or "2359").
	 */
	public static long fmtServerDateStringToTimemills(String date, String time) {
		long ret = 0;
		if (!StringUtil.isNullOrEmpty(date) && !StringUtil.isNullOrEmpty(time)) {
			try {
				int timeValue = Integer.valueOf(time.trim());
				long timeMills = (timeValue / 100) * HOUR_TIMEMILLS + (timeValue % 100) * MINUTE_TIMEMILLS;
				ret = timeMills + fmtStringToTimeMills(date, yyyy_mm_dd);
			} catch (Exception e) {
				EvtLog.e(TAG, e);
			}
		}
		return ret;
	}

	/** calendarType of events kept in the lunar calendar ("10" is Gregorian). */
	public static final String CALENDAR_TYPE_LUNAR = "20";

	/**
	 * The server's dateFlag of a time: the chosen parts of yyyyMMdd, each zero padded, e.g. MMdd
	 * "1225" for a yearly rule and dd "05" for a monthly one. For a lunar event (calendarType
	 * "20") the parts are those of the lunar date, its year numbered as the Gregorian year in
	 * which that lunar year begins.
	 */
	public static String fmtTimemillsToServerDateflag01(long milliseconds, boolean hasYear, boolean hasMonth,
			boolean hasDay, String calendarType) {
		int year;
		int month;
		int day;
		if (CALENDAR_TYPE_LUNAR.equals(calendarType)) {
			Calendar local = Calendar.getInstance();
			local.setTimeInMillis(milliseconds);
			Calendar noon = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
			noon.clear();
			noon.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
			android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar(
					android.icu.util.TimeZone.getTimeZone("GMT+08:00"), Locale.CHINA);
			lunar.setTimeInMillis(noon.getTimeInMillis());
			year = lunar.get(android.icu.util.ChineseCalendar.EXTENDED_YEAR) - 2637;
			month = lunar.get(android.icu.util.ChineseCalendar.MONTH) + 1;
			day = lunar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(milliseconds);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
		}
		StringBuilder ret = new StringBuilder();
		if (hasYear) {
			ret.append(String.format(Locale.US, "%04d", year));
		}
		if (hasMonth) {
			ret.append(String.format(Locale.US, "%02d", month));
		}
		if (hasDay) {
			ret.append(String.format(Locale.US, "%02d", day));
		}
		return ret.toString();
	}

	/**
	 * null for a null date; a null format means yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDateToString(Date date, String format) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(format == null ? DATE_FORMAT_DEFAULT : format, Locale.getDefault()).format(date);
	}

	public static String getDateString(Date date) {
		return getDateToString(date, DATE_FORMAT_DEFAULT);
	}

	/**
	 * Parses yyyy-MM-dd HH:mm:ss; null when the text does not match.
	 */
	public static Date getDefaultDateByParse(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT_DEFAULT, Locale.getDefault()).parse(dateTime);
		} catch (ParseException e) {
			EvtLog.w(TAG, e);
			return null;
		}
	}
}
