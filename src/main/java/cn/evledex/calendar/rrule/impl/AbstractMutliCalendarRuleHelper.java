/*
 * Declares the month facts a repeat rule needs; each subclass answers them for the month that
 * contains theDay.
 */
package cn.evledex.calendar.rrule.impl;

import java.util.Date;

/**
 * Month facts a repeat rule needs from a calendar system (Gregorian here).
 */
public abstract class AbstractMutliCalendarRuleHelper {

	/**
	 * Length of that month, e.g. 29 for February 2024.
	 */
	protected abstract int getMaxDayOfMonth(Date theDay);

	/** Joda day of week (1 = Monday) of the first day of theDay's month. */
	protected abstract int getMonthFirstDayOfWeek(Date theDay);

	/** Joda day of week (1 = Monday) of the last day of theDay's month. */
	protected abstract int getMonthEndDayOfWeek(Date theDay);
}
