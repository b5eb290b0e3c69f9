/*
 * getSolarTerm works out the sun's longitude at the start and end of the date's China-time day
 * using longitude. It reports a term when the two values fall in different 15-degree bands.
 */
package cn.evledex.calendar.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The 24 solar terms: a term falls on the day (China time, UTC+8) in which the sun's apparent
 * ecliptic longitude reaches its multiple of 15 degrees (春分 at 0). The longitude comes from the
 * low-precision solar formula (accurate to about 0.01 degree).
 */
public class SolarTerms {

	/** Term names by longitude / 15, starting at 0 degrees (春分). */
	private static final String[] TERMS = { "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
			"处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰" };

	private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+08:00");

	/**
	 * The solar term falling on the calendar's day, or null.
	 */
	public static String getSolarTerm(Calendar day) {
		Calendar c = Calendar.getInstance(CHINA);
		c.clear();
		// The fields are read in the given calendar's own zone, then set as midnight UTC+8 of that
		// date.
		c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		double start = longitude(c.getTimeInMillis());
		double end = longitude(c.getTimeInMillis() + 24L * 3600 * 1000);
		int k0 = (int) Math.floor(start / 15.0);
		int k1 = (int) Math.floor(end / 15.0);
		// Example: start 359.9 and end 0.9 give k0 = 23 and k1 = 0 + 24 = 24, and 24 % 24 = 0
		// picks 春分.
		if (end < start) {
			// crossed 360 -> 0 (春分)
			k1 += 24;
		}
		if (k1 != k0) {
			return TERMS[k1 % 24];
		}
		return null;
	}

	/** Apparent ecliptic longitude of the sun in degrees [0, 360) at the instant. */
	static double longitude(long millis) {
		// Converts Unix milliseconds to a Julian day, since the Unix epoch is JD 2440587.5. t is
		// then Julian centuries since J2000.0 (JD 2451545).
		double jd = millis / 86400000.0 + 2440587.5;
		double n = jd - 2451545.0;
		double t = n / 36525.0;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double center = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
				+ (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		double lambda = l0 + center - 0.00569 - 0.00478 * Math.sin(omega);
		// Java's % keeps the sign of the dividend, so a negative result gets 360 added to bring it
		// into [0, 360).
		lambda %= 360.0;
		return lambda < 0 ? lambda + 360.0 : lambda;
	}
}
