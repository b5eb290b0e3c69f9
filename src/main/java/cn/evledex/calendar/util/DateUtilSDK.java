/*
 * Provides date helpers built around a clock corrected by one shared offset. setSpan stores the
 * server-minus-device difference, getDate adds it to the device time, and getAndroidDate subtracts
 * it back. Methods built on getDate (getSystemCalendar, getDayOfWeek, getRelativeDate,
 * getThisDateToString) follow the corrected clock, while the others use the device clock or a
 * value the caller passes in. The rest converts between Date, Calendar, milliseconds and strings
 * with fixed patterns, builds server date flags, and turns weekdays and reminder lead minutes into
 * localized text from string resources looked up by name.
 */
package cn.evledex.calendar.util;

import android.content.Context;
import android.content.res.Resources;

import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间统一类
 * 
 */
public class DateUtilSDK {
	private static final String TAG = "DateUtil";
    public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_1 = "yyyyMMddHHmmss";
    public static final String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_3 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_4 = "yyyy年MM月dd日";
    public static final String DATE_FORMAT_5 = "HH:mm:ss";
    public static final String DATE_FORMAT_6 = "yyyyMMdd.HHmmss";
    public static final String DATE_FORMAT_7 = "yyyy/MM/dd HHmm";

    public static final String DATE_FORMAT_8 = "HHmm";
    
    public static final String DATE_FORMAT_Hm = "HH:mm";
    
    /**
     * Shared formatters built once with the default locale. sdf backs getSystemDateTimeString,
     * getDateString and getDefaultDateByParse. The digit in each field name does not match its
     * DATE_FORMAT constant: sdf5 uses DATE_FORMAT_2, and sdf2 uses the date-only DATE_FORMAT_3.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_DEFAULT, Locale.getDefault());
    public static final SimpleDateFormat sdf1 = new SimpleDateFormat(DATE_FORMAT_1, Locale.getDefault());
    public static final SimpleDateFormat sdf5 = new SimpleDateFormat(DATE_FORMAT_2, Locale.getDefault());
    public static final SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT_3, Locale.getDefault());
    public static final SimpleDateFormat sdf3 = new SimpleDateFormat(DATE_FORMAT_5, Locale.getDefault());
    public static final SimpleDateFormat sdf4 = new SimpleDateFormat(DATE_FORMAT_6, Locale.getDefault());

    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String HH_MM = "HH:mm";
    
    public static final String HH_MM_SS = "HH:mm:ss";
    public static final String YYYYMMDD = "yyyyMMdd";
    
    /**
     * Computed in int arithmetic; 86,400,000 stays below Integer.MAX_VALUE, so the value is exact
     * when widened to long.
     */
    public static final long DAY_TIMEMILLS = 1000 * 60 * 60 * 24;
    public static final long HOUR_TIMEMILLS = 1000 * 60 * 60;
    public static final long MINUTE_TIMEMILLS = 1000 * 60;

    /**
     * Defaults to 0, so until setSpan is called getDate returns the plain device time.
     */
    private static long span = 0;// 全局共享，系统时间与服务器时间的差
    public static final SimpleDateFormat yyyy_mm_ddSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    
    // 获取当前时间
    public static Date getDate() {
        // 本机的时间加上 span 即为服务器的时间
        Date nowAndroid = new Date();
        // Example: device time 1,000,000 ms with span 5,000 gives 1,005,000 ms.
        long nowPlant = nowAndroid.getTime() + span;
        Date nowPlantDate = new Date(nowPlant);
        return nowPlantDate;
    }
    
    /**
     * 获取系统日历：按真实系统时间
     * 
     * @return Calendar
     * */
    public static Calendar getSystemCalendar() {
        Calendar cal = Calendar.getInstance();
        // Seeds a default-time-zone calendar with the offset-corrected time rather than the raw
        // device time.
        cal.setTime(getDate());
        return cal;
    }

    // 获取当前手机系统时间
    public static Date getAndroidDate(Date plantDate) {
        // 服务器的时间减去 span 即为本机的时间
        long nowAndroid = plantDate.getTime() - span;
        // Inverse of getDate: passing getDate() back in returns the device time, as long as span
        // is unchanged between the two calls.
        Date androidDate = new Date(nowAndroid);
        return androidDate;
    }
    
    public static String getSystemDateTimeString() {
    	Date date = getDate();
        return sdf.format(date);
    }

    public static String getDateString(Date date) {
        return sdf.format(date);
    }

    public static String getThisDateToString(String format) {
        Date date = getDate();
        // A null format falls back to DATE_FORMAT_DEFAULT, and a new default-locale formatter is
        // built on every call.
        format = format == null ? DATE_FORMAT_DEFAULT : format;

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    
    /**
     * Date转换为时间字符串
     * */
    public static String getDateToString(Date date, String format) {
        // A null date yields null instead of being formatted.
        if (date == null) {
            return null;
        } else {
            format = format == null ? DATE_FORMAT_DEFAULT : format;
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            return dateFormat.format(date);
        }
    }

    public static Date getDefaultDateByParse(String dateTime) {
        Date date = null;
        try {
            // On a ParseException the stack trace is printed and null is returned, so callers have
            // to check for null.
            date = sdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static long getSpan() {
        return span;
    }

    public static void setSpan(long span) {
        DateUtilSDK.span = span;
    }
    
    /**
     * 获取当前日期是星期几（Calendar.DAY_OF_WEEK）
     * */
    public static int getDayOfWeek() {
        Calendar ca = Calendar.getInstance();
        // Uses the offset-corrected time; the result follows Calendar numbering, Sunday = 1
        // through Saturday = 7.
        ca.setTime(getDate());
        return ca.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 获取本周的起始日期
     * */
    public static List<Date> getBeginAndEndDateThisWeek() {
        List<Date> ret = new ArrayList<Date>();
        // Starts from the device clock, not getDate, and keeps the current time of day on both
        // returned dates.
        Calendar ca = Calendar.getInstance();
        // Days back to Monday: Monday (2) gives (2+5)%7 = 0, Wednesday (4) gives 2, and Sunday (1)
        // gives 6, so Sunday counts as the last day of the week.
        int week = (ca.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        ca.add(Calendar.DATE, -week);
        ret.add(ca.getTime());
        // Six days after that Monday is Sunday; the list holds Monday first and Sunday second.
        ca.add(Calendar.DATE, 6);
        ret.add(ca.getTime());
        return ret;
    }

    /**
     * 获取相对时间
     * 
     * @param num
     *            为负数往前推num天时间，为正数往后推num天时间
     * */
    public static Date getRelativeDate(int num) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(getDate());
        // Calendar is lenient by default, so an out-of-range day rolls into the next month: day 30
        // of January plus 5 becomes the 4th of February.
        ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DAY_OF_MONTH) + num);
        return ca.getTime();
    }

    /**
     * 获取相对时间
     * 
     * @param num
     *            为负数往前推num天时间，为正数往后推num天时间
     * */
    public static Date getRelativeDate(Date relDate, int num) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(relDate);
        // Same rollover as above, applied to relDate instead of the corrected current time.
        ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DAY_OF_MONTH) + num);
        return ca.getTime();
    }
    
    /**
	 * 将时间字符串转换为毫秒数
	 * 
	 * @param dateStr
	 *            时间字符串
	 * @param format
	 *            指定解析时间字符串的格式
	 * @return 毫秒数，解析失败返回0
	 */
	public static long fmtStringToTimeMills(String dateStr, SimpleDateFormat format) {
		long ret = 0;
		// Null or empty input skips parsing and returns 0; a parse failure is logged and also
		// returns 0.
		if (!StringUtil.isNullOrEmpty(dateStr)) {
			Date date;
			try {
				date = format.parse(dateStr);
				ret = date.getTime();
			} catch (Exception e) {
				EvtLog.e(TAG, e);
			}
		}
		return ret;

	}
	
	/**
	 * 格式化毫秒数为时间字符串
	 * 
	 * @param milliseconds
	 *            毫秒数
	 * @param format
	 *            指定输出时间字符串的格式
	 * @return 格式为时间的字符串，失败返回空串
	 */
	public static String fmtTimeMillsToString(long milliseconds, SimpleDateFormat format) {
		// Returns the empty string if formatting throws.
		String result = "";
		try {
			Date date = new Date(milliseconds);
			result = format.format(date);
		} catch (Exception e) {
			EvtLog.e(TAG, e);
		}
		return result;

	}

	/**
	 * 格式转换
	 * 
	 * @param format
	 * @return
	 */
	public static SimpleDateFormat getSimpleDateFormat(String format) {
		return new SimpleDateFormat(format, Locale.getDefault());
	}

	/**
	 * 将服务器返回的日程date与time字段转换为毫秒数
	 * 
	 * @param date
	 * @param time
	 * @return
	 */
	public static long fmtServerDateStringToTimemills(String date, String time) {
		long ret = 0;
		if (!StringUtil.isNullOrEmpty(date)
				&& !StringUtil.isNullOrEmpty(time)) {
			try {
				// time is an HHmm number: "0930" becomes 930, giving 9 hours plus 30 minutes. A
				// non-numeric value throws NumberFormatException, which is logged, and 0 is
				// returned.
				int timeValue = Integer.valueOf(time);
				long timeMills = (timeValue / 100) * HOUR_TIMEMILLS
						+ ((timeValue) % 100) * MINUTE_TIMEMILLS;
				// date is parsed as yyyy-MM-dd at local midnight through sdf2. If that parse fails
				// it adds 0, and the result holds only the time-of-day offset.
				long dateMills = fmtStringToTimeMills(date, sdf2);
				ret = timeMills + dateMills;
			} catch (Exception e) {
				EvtLog.e(TAG, e);
			}
		}
		return ret;
	}

	/**
	 * 将毫秒数转换为服务器日程返回date中的MonthString、DayString字段值
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static String fmtTimemillsToServerDateflag(long milliseconds,boolean hasMonth,boolean hasDay) {
		// Builds a two-digit month followed by a two-digit day from the local calendar, leaving
		// out each part whose flag is false. For the 5th of March, both flags give "0305", only
		// hasDay gives "05", and neither gives the empty string.
		StringBuffer ret = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milliseconds);
		String monthString = "";
		String dayString = "";
		if(hasMonth){
			// Calendar.MONTH is zero-based, hence the +1.
			if (cal.get(Calendar.MONTH) + 1 < 10) {
				// 月小于10则补0，下同
				monthString = "0" + (cal.get(Calendar.MONTH) + 1);
			} else {
				monthString = (cal.get(Calendar.MONTH) + 1) + "";
			}
		}
		if(hasDay){
			if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
				dayString = "0" + cal.get(Calendar.DAY_OF_MONTH);
			} else {
				dayString = cal.get(Calendar.DAY_OF_MONTH) + "";
			}
		}
		
		ret.append(monthString).append(dayString);

		return ret.toString();
	}
	
	public static String fmtToDateTimeString(Date date, String formatStr) {
		// Formats with the default locale; formatStr must be a valid pattern, or the
		// SimpleDateFormat constructor throws.
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		return sdf.format(date);
	}

	/**
	 * 将毫秒数级别的时间按format转换为字符串
	 * 
	 * @param tiemMillis
	 * @param format
	 * @return
	 */
	public static String fmtCalendarToString(long tiemMillis, String format) {
		// Turns the milliseconds into a Date through a default-time-zone Calendar before
		// formatting.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(tiemMillis);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(c.getTime());
	}

	/**
	 * 将Calendar类型时间转换为String类型的时间，其中format表示返回时间字符串的形式（如：yyyy-MM-dd
	 * HH:mm:ss）
	 * 
	 * @param c
	 * @param format
	 * @return
	 */
	public static String fmtCalendarToString(Calendar c, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(c.getTime());
	}
	
    public static String fmtCalendarToDateStr(Calendar c) {
        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
        return sdf.format(c.getTime());
    }
    
    public static String fmtCalendarToTimeStr(Calendar c) {
        SimpleDateFormat sdf = new SimpleDateFormat(HH_MM);
        return sdf.format(c.getTime());
    }
    
	/**
	 * 获取日期+星期+时间 描述
	 * 
	 * @param context
	 * @param milliseconds
	 * @return
	 */
	public static String getDayOfWeekDescription(Context context, long milliseconds) {
		StringBuilder result = new StringBuilder();
		// Joins the yyyy-MM-dd date, the localized weekday and the HH:mm time with single spaces.
		result.append(fmtTimeMillsToString(milliseconds, getSimpleDateFormat(YYYY_MM_DD)));
		result.append(" ").append(getDayOfWeek(context, milliseconds)).append(" ");
		result.append(fmtTimeMillsToString(milliseconds, getSimpleDateFormat(HH_MM)));
		return result.toString();
	}
	
	/**
	 * 获取日期+星期 描述
	 * 
	 * @param context
	 * @param milliseconds
	 * @return
	 */
	public static String getAllDayOfWeekDescription(Context context, long milliseconds) {
		StringBuilder result = new StringBuilder();
		result.append(fmtTimeMillsToString(milliseconds, getSimpleDateFormat(YYYY_MM_DD)));
		// Same as getDayOfWeekDescription, without the trailing time part.
		result.append(" ").append(getDayOfWeek(context, milliseconds));
		return result.toString();
	}
	
	/**
	 * 获取星期描述
	 * @param context
	 * @param milliseconds
	 * @return
	 */
    public static String getDayOfWeek(Context context, long milliseconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        // The resource array named cx_interval_week is indexed by DAY_OF_WEEK - 1, so it needs
        // seven entries with Sunday at index 0.
        String[] weekArray = context.getResources().getStringArray(
				PackageUtil.getIdentifierArray(context, "cx_interval_week"));
        return weekArray[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 获取日期+星期 描述，当天显示为“今天”
     * @param context
     * @param c
     * @return
     */
    public static String getDateWeekNotice(Context context, Calendar c) {
        StringBuffer result = new StringBuffer();
        result.append(DateUtilSDK.fmtCalendarToString(c, DateUtilSDK.YYYY_MM_DD));
        result.append(" ");
        // On the current day the cx_today string replaces the weekday name; on any other day the
        // weekday comes from getDayOfWeek.
        if (CalendarUtil.isToday(c)) {
        	result.append(context.getString(PackageUtil.getIdentifierString(context,"cx_today")));
        } else {
        	result.append(getDayOfWeek(context, c.getTimeInMillis()));
        }
        return result.toString();
    }

    /**
     * 提醒提前时间描述
     * 
     * @param context
     * @param minutes
     * @return
     */
    public static String getMinutesDesc(Context context, int minutes) {
        String result = "";
        Resources res = context.getResources();
        // Picks a band by size. 0 means on time; under 60 shows minutes; under 1440 shows whole
        // hours by integer division (90 gives 1); anything larger shows whole days (2880 gives 2).
        // Negative values fall into the minute band.
        if (minutes == 0) {
        	// 准点提醒
        	result = res.getString(PackageUtil.getIdentifierString(context,"cx_remind_ontime_desc"));
        } else if (minutes < 60) {
        	// 提前&分钟提醒
        	result = res.getString(PackageUtil.getIdentifierString(context,"cx_remind_minute_desc"), minutes);
        } else if (minutes < 60 * 24) {
        	// 提前&小时提醒
        	result = res.getString(PackageUtil.getIdentifierString(context,"cx_remind_hour_desc"), minutes / 60);
        } else {
        	// 提前&天提醒
        	result = res.getString(PackageUtil.getIdentifierString(context,"cx_remind_day_desc"), minutes / (60 * 24));
        }
        return result;
    }
}
