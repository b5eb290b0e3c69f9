/*
 * Joda-based date helpers for repeat rules; each turns a Date into a local date or date-time in
 * the default time zone before computing.
 */
package cn.evledex.calendar.rrule.utils;

import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class DateTimeUtils {

	/** Midnight of the first day of the date's month. */
	public static Date theMonthFirst(Date date) {
		return new LocalDate(date).withDayOfMonth(1).toDate();
	}

	/** Midnight of the last day of the date's month. */
	public static Date theMonthEnd(Date date) {
		// Picks the month's real length, e.g. any day in February 2024 gives 29 February.
		return new LocalDate(date).dayOfMonth().withMaximumValue().toDate();
	}

	/**
	 * Compares calendar days only, so 09:00 and 23:00 of one day match.
	 */
	public static boolean isSameDay(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return false;
		}
		return new LocalDate(d1).equals(new LocalDate(d2));
	}

	/** Compares to the millisecond; a null date is the earlier one. */
	public static int compareTo(Date d1, Date d2) {
		if (d1 == null) {
			return d2 == null ? 0 : -1;
		}
		if (d2 == null) {
			return 1;
		}
		return new LocalDateTime(d1).compareTo(new LocalDateTime(d2));
	}
}
