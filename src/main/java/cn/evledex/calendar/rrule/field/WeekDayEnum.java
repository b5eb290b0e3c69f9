/*
 * Lists the seven week-day codes; their order carries the day-number mapping.
 */
package cn.evledex.calendar.rrule.field;

/**
 * The BYDAY week days, Monday first (ordinal + 1 is the Joda day of week).
 */
public enum WeekDayEnum {
	MO, TU, WE, TH, FR, SA, SU;
}
