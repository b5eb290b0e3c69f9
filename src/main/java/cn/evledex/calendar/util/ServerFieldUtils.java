/*
 * Translates schedule fields from the server into values used on the device. A yyyy-MM-dd date
 * plus an HHmm time become epoch milliseconds, and a lead time with a unit code becomes minutes. A
 * repeat type with a date flag becomes a recurrence rule string such as WEEKLY;BYDAY=MO,FR. The
 * string form of getMinutes parses its input and hands off to the int form.
 */
package cn.evledex.calendar.util;

import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

/**
 * 服务器返回值转换工具类
 *
 */
public class ServerFieldUtils {
	
    static final String TAG = "ServerFieldUtils";
	
	/**
	 * 重复类型：一次性
	 */
	public static final int INTERVAL_TYPE_ONCE = 0;
	/**
	 * 重复类型：每天
	 */
	public static final int INTERVAL_TYPE_DAILY = 3;
	/**
	 * 重复类型：每周
	 */
	public static final int INTERVAL_TYPE_WEEKLY = 4;
	/**
	 * 重复类型：每月
	 */
	public static final int INTERVAL_TYPE_MONTHLY = 5;

	/**
	 * 重复类型：每年
	 */
	public static final int INTERVAL_TYPE_YEARLY = 6;
	
	/**
	 * 提醒前的类型：分钟
	 */
	public static final int BEFORE_TYPE_MINUTE = 0;
	/**
	 * 提醒前的类型：小时
	 */
	public static final int BEFORE_TYPE_HOUR = 1;
	/**
	 * 提醒前的类型：天
	 */
	public static final int BEFORE_TYPE_DAY = 2;

	/**
	 * 提醒前的类型：周
	 */
	public static final int BEFORE_TYPE_WEEK = 3;
	
	/**
	 * 提醒前的类型：月
	 */
	public static final int BEFORE_TYPE_MONTH = 4;
	
	/** 重复类型：按周 */
	public static final String[] INTERVAL_WEEKLY_GROUP = new String[] { "SU",
		"MO", "TU", "WE", "TH", "FR", "SA" };
	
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
				// "1830" becomes 18 hours and 30 minutes; a non-numeric time or any other
				// exception is logged, and 0 is returned.
				int timeValue = Integer.valueOf(time);
				long timeMills = (timeValue / 100) * DateUtilSDK.HOUR_TIMEMILLS
						+ ((timeValue) % 100) * DateUtilSDK.MINUTE_TIMEMILLS;
				// The date is parsed by DateFormatUtil with its yyyy_mm_ddSDF formatter, and the
				// time offset is added to that millisecond value.
				long dateMills = DateFormatUtil.fmtStringToTimeMills(date, DateFormatUtil.yyyy_mm_ddSDF);
				ret = timeMills + dateMills;
			} catch (Exception e) {
				EvtLog.e(TAG, e);
			}
		}
		return ret;
	}
	
	/**
	 * 将提醒前的时间转换成分钟
	 * 
	 * @param beforeType
	 * @param beforeTimeStr
	 * @return
	 */
	public static int getMinutes(int beforeType, String beforeTimeStr) {
		int beforeTime = 0;
		try {
			// A null or non-numeric string is swallowed, which leaves beforeTime at 0 and makes
			// the result 0.
			beforeTime = Integer.valueOf(beforeTimeStr);
		} catch (Exception e) {

		}
		return getMinutes(beforeType, beforeTime);
	}
	
	/**
	 * 将提醒前的时间转换成分钟
	 * 
	 * @param beforeType
	 * @param beforeTime
	 * @return
	 */
	public static int getMinutes(int beforeType, int beforeTime) {
		int minutes = 0;
		// Example: BEFORE_TYPE_DAY with 2 gives 2 * 60 * 24 = 2880. BEFORE_TYPE_MONTH and any
		// unlisted type match no branch and return 0.
		if (beforeType == BEFORE_TYPE_MINUTE) {
			minutes = beforeTime;
		} else if (beforeType == BEFORE_TYPE_HOUR) {
			minutes = beforeTime * 60;
		} else if (beforeType == BEFORE_TYPE_DAY) {
			minutes = beforeTime * 60 * 24;
		} else if (beforeType == BEFORE_TYPE_WEEK) {
			minutes = beforeTime * 60 * 24 * 7;
		}
		return minutes;
	}
	
	/**
	 * 将服务器返回的字段转换为android手机对应的重复类型
	 * 
	 * @param sendInterval
	 * @param dateFlag
	 * @return
	 */
	public static String getRrule(int sendInterval, String dateFlag) {
		final StringBuilder result = new StringBuilder();
		// An empty flag returns the empty string for every repeat type, daily included.
		if (StringUtil.isNullOrEmpty(dateFlag)) {
			return result.toString();
		}
		// Once gives the empty string and daily gives "DAILY;" with its trailing separator; an
		// unknown type also gives the empty string.
		if (sendInterval == INTERVAL_TYPE_ONCE) {
			result.append("");
		} else if (sendInterval == INTERVAL_TYPE_DAILY) {
			result.append("DAILY").append(";");
		} else if (sendInterval == INTERVAL_TYPE_WEEKLY) {
			result.append("WEEKLY").append(";").append("BYDAY=");
			// Each '1' at position i selects INTERVAL_WEEKLY_GROUP[i], Sunday first: "0100010"
			// gives WEEKLY;BYDAY=MO,FR.
			char[] dateFlagArray = dateFlag.toCharArray();
			for (int i = 0; i < dateFlagArray.length; i++) {
				if (dateFlagArray[i] == '1') {
					// A comma goes before every day except the first one appended after BYDAY=.
					if (!result.toString().endsWith("=")) {
						result.append(",");
					}
					result.append(INTERVAL_WEEKLY_GROUP[i]);
				}
			}
		} else if (sendInterval == INTERVAL_TYPE_MONTHLY) {
			// The whole flag is read as the day of the month, so "05" gives BYMONTHDAY=5. A
			// non-numeric flag throws NumberFormatException out of this method.
			result.append("MONTHLY").append(";").append("BYMONTHDAY=")
					.append(Integer.valueOf(dateFlag));
		} else if (sendInterval == INTERVAL_TYPE_YEARLY) {
			// The flag is MMdd, so "0315" gives YEARLY;BYMONTH=3;BYMONTHDAY=15.
			result.append("YEARLY").append(";").append("BYMONTH=")
					.append(Integer.valueOf(dateFlag.substring(0, 2)))
					.append(";")
					.append("BYMONTHDAY=")
					.append(Integer.valueOf(dateFlag.substring(2)));
		}
		return result.toString();
	}
}
