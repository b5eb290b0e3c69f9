/*
 * Provides date helpers built around a shared millisecond offset added to the device clock:
 * currentDate applies it and removeTimeOffset takes it out again. Most helpers based on the
 * current time read it through currentDate. Formatting and parsing either build a new
 * SimpleDateFormat per call with the given pattern, or use a per-thread format without zone held
 * in threadLocalFormat. Pattern constants and shared SimpleDateFormat instances are public for
 * callers. Parse failures print a stack trace and yield null.
 */
package cn.evledex.common.http.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DateUtil2 {

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String COMPACT_DATE_TIME_FORMAT = "yyyyMMddHHmmss";
	public static final String MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String CHINESE_DATE_FORMAT = "yyyy年MM月dd日";
	public static final String TIME_FORMAT = "HH:mm:ss";
	public static final String DOT_TIME_FORMAT = "yyyyMMdd.HHmmss";
	public static final String SLASH_MINUTE_FORMAT = "yyyy/MM/dd HH:mm";
	public static final String SLASH_DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
	public static final String CHINESE_MONTH_DAY_TIME_FORMAT = "MM月dd日 HH:mm";

	/**
	 * Each thread gets its own instance on its first get, so one format object is never used by
	 * two threads. Locale.US keeps the output independent of the device locale.
	 */
	private static ThreadLocal<DateFormat> threadLocalFormat = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		}
	};

	/**
	 * Created once at class load with the default locale of that moment, and shared by every
	 * caller.
	 */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat(COMPACT_DATE_TIME_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat minuteFormat = new SimpleDateFormat(MINUTE_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat dotTimeFormat = new SimpleDateFormat(DOT_TIME_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat chineseMonthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());

	/**
	 * Milliseconds added to the system clock by currentDate; a positive value moves reported time
	 * ahead. It starts at zero, so currentDate equals device time until setTimeOffset changes it.
	 */
	private static long timeOffset = 0L;

	/**
	 * 根据format格式返回String;
	 */
	private static String formatNow(String format) {
		Date date = currentDate();
		// A null pattern falls back to the DATE_TIME_FORMAT pattern, formatted in the default
		// locale.
		if (format == null) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 根据format格式获得String;
	 */
	private static String formatDate(Date date, String format) {
		if (date == null) {
			return null;
		}
		if (format == null) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 获得包含时间偏移的系统当前时间;
	 * 
	 * @return Date
	 */
	public static Date currentDate() {
		long timeMs = new Date().getTime();
		// Example: with an offset of 5000, a clock reading of 1000000 ms gives 1005000 ms.
		timeMs += timeOffset;
		return new Date(timeMs);
	}

	/**
	 * 根据当前时间获得N天以后的Date;
	 */
	private static Date addDaysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(currentDate());
		// Setting DATE past the month's length relies on the lenient default Calendar to roll into
		// the next month; negative days roll back the same way.
		c.set(Calendar.DATE, c.get(Calendar.DATE) + days);
		return c.getTime();
	}

	/**
	 * 根据format格式获得Date;
	 */
	private static Date parseDate(String dateString, String format) {

		Date date = null;
		try {
			// A new formatter is built per call. On ParseException the trace is printed and null
			// is returned, so callers must check for null.
			date = new SimpleDateFormat(format).parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 去除时间偏移;
	 */
	private static Date removeTimeOffset(Date date) {
		long timeMs = date.getTime();
		// Reverses currentDate's shift: subtracting the offset maps an offset time back to
		// device-clock time.
		timeMs -= timeOffset;
		return new Date(timeMs);
	}

	/**
	 * 在date基础上，再N天以后的Date;
	 * 
	 * @return Date
	 */
	private static Date addDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DATE, c.get(Calendar.DATE) + days);
		return c.getTime();
	}

	/**
	 * 设置时间偏移;
	 */
	private static void setTimeOffset(long offset) {
		timeOffset = offset;
	}

	/**
	 * 使用线程本地的Format格式化日期;
	 */
	private static String formatWithThreadLocal(Date date) {
		// The pattern has no zone or milliseconds, so output is in the default time zone and drops
		// sub-second precision.
		return threadLocalFormat.get().format(date);
	}

	/**
	 * 获得日历容器;
	 */
	private static Calendar currentCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate());
		return calendar;
	}

	/**
	 * 获得ThreadLocal的Parse;
	 */
	private static Date parseWithThreadLocal(String text) {

		Date date = null;
		try {
			// Only text in the thread-local pattern parses; anything else prints a trace and gives
			// null.
			date = threadLocalFormat.get().parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 获得当前时间,自定义格式;
	 */
	private static String formatCurrentTime() {

		Date date = currentDate();
		return threadLocalFormat.get().format(date);
	}

	/**
	 * 获得时间偏移;
	 */
	private static long getTimeOffset() {
		return timeOffset;
	}

	/**
	 * 获得当前日期的星期;
	 */
	private static int getDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate());
		// Uses Calendar numbering, where Sunday is 1 and Saturday is 7.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 获得当前星期在一周中的起始日期和结束日期数组中;
	 */
	private static List<Date> getWeekRange() {
		List<Date> dateList = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		// (DAY_OF_WEEK + 5) % 7 is the number of days since Monday, so Wednesday (4) goes back 2 and
		// Sunday (1) goes back 6. The time of day is kept.
		calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		dateList.add(calendar.getTime());// 添加开始日期
		// Six days after that Monday is the Sunday of the same week, at the same time of day.
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		dateList.add(calendar.getTime());// 添加结束日期;
		return dateList;
	}

}
