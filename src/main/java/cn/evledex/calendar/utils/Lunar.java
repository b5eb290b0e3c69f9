/*
 * At construction, reads the lunar month, day and leap flag for the local date of the given
 * instant from ICU's ChineseCalendar at noon China time. It also works out whether the next day
 * starts a new lunar year. The getters format these values with the Chinese digit tables and look
 * up festivals by MMdd keys. The solar term comes from SolarTerms, which is given the local
 * calendar.
 */
package cn.evledex.calendar.utils;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Chinese lunar date of a day (through the platform's ICU ChineseCalendar), its lunar and
 * solar festivals and its solar term.
 */
public class Lunar {

	/**
	 * Indexed by lunarMonth - 1, because ChineseCalendar.MONTH counts from 0.
	 */
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };

	/**
	 * Chosen by day / 10, while DIGITS is chosen by day % 10. Example: day 23 gives 廿 + 三 = 廿三.
	 */
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };

	private static final String[] DIGITS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/** Lunar festivals, MMdd of the lunar date. */
	private static final String[][] LUNAR_FESTIVALS = { { "0101", "春节" }, { "0115", "元宵节" }, { "0505", "端午节" },
			{ "0707", "七夕" }, { "0715", "中元节" }, { "0815", "中秋节" }, { "0909", "重阳节" }, { "1208", "腊八节" },
			{ "1223", "小年" } };

	/** Solar festivals, MMdd of the Gregorian date. */
	private static final String[][] SOLAR_FESTIVALS = { { "0101", "元旦" }, { "0214", "情人节" }, { "0308", "妇女节" },
			{ "0312", "植树节" }, { "0401", "愚人节" }, { "0501", "劳动节" }, { "0504", "青年节" }, { "0601", "儿童节" },
			{ "0701", "建党节" }, { "0801", "建军节" }, { "0910", "教师节" }, { "1001", "国庆节" }, { "1225", "圣诞节" } };

	private final Calendar solar;
	private final int lunarMonth;
	private final int lunarDay;
	private final boolean leapMonth;
	private final boolean lastDayOfYear;

	public Lunar(long millis) {
		solar = Calendar.getInstance();
		solar.setTimeInMillis(millis);
		ChineseCalendar cc = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+08:00"), java.util.Locale.CHINA);
		cc.clear();
		// the day itself at noon China time, so the date does not shift with the device zone
		Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		noon.clear();
		// Year, month and day are read in the device zone, so the lunar date follows the user's
		// local calendar day.
		noon.set(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH), solar.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
		cc.setTimeInMillis(noon.getTimeInMillis());
		lunarMonth = cc.get(ChineseCalendar.MONTH) + 1;
		lunarDay = cc.get(ChineseCalendar.DAY_OF_MONTH);
		leapMonth = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		// If the day after is month 0, day 1 and not leap, then this day ends the lunar year. This
		// holds whether the twelfth month has 29 or 30 days.
		ChineseCalendar next = (ChineseCalendar) cc.clone();
		next.add(ChineseCalendar.DAY_OF_MONTH, 1);
		lastDayOfYear = next.get(ChineseCalendar.MONTH) == 0 && next.get(ChineseCalendar.DAY_OF_MONTH) == 1
				&& next.get(ChineseCalendar.IS_LEAP_MONTH) == 0;
	}

	/** "正" ... "腊", with "闰" before a leap month. */
	public String getLunarMonthString() {
		return (leapMonth ? "闰" : "") + MONTHS[lunarMonth - 1];
	}

	/** "初一" ... "三十". */
	public String getLunarDayString() {
		if (lunarDay == 10) {
			return "初十";
		}
		if (lunarDay == 20) {
			return "二十";
		}
		if (lunarDay == 30) {
			return "三十";
		}
		// Days 10, 20 and 30 are returned above because the tables would turn 10 into 十十.
		// Examples: 5 gives 初五, 15 gives 十五 and 21 gives 廿一.
		return DAY_TENS[lunarDay / 10] + DIGITS[lunarDay % 10];
	}

	/** The month name ("正月") on the first day of a lunar month, the day name otherwise. */
	public String getLunarDayWithMonthString() {
		return lunarDay == 1 ? getLunarMonthString() + "月" : getLunarDayString();
	}

	public boolean isLFestival() {
		return getLFestivalName() != null;
	}

	/** The lunar festival of the day (除夕 on the last day of the year), or null. */
	public String getLFestivalName() {
		if (lastDayOfYear) {
			return "除夕";
		}
		// Days in a leap month get no lunar festival, so a leap fifth month's fifth day is not
		// 端午节.
		if (leapMonth) {
			return null;
		}
		// Example: lunar month 8, day 15 gives the key 0815, which finds 中秋节.
		return find(LUNAR_FESTIVALS, String.format("%02d%02d", lunarMonth, lunarDay));
	}

	public boolean isSFestival() {
		return getSFestivalName() != null;
	}

	/** The solar (Gregorian) festival of the day, or null. */
	public String getSFestivalName() {
		return find(SOLAR_FESTIVALS,
				String.format("%02d%02d", solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH)));
	}

	/** The solar term of the day, or "". */
	public String getTermString() {
		// Passes the local-zone calendar; SolarTerms rereads its year, month and day and sets them
		// in China time.
		String term = SolarTerms.getSolarTerm(solar);
		return term == null ? "" : term;
	}

	private static String find(String[][] table, String key) {
		for (String[] row : table) {
			if (row[0].equals(key)) {
				return row[1];
			}
		}
		return null;
	}
}
