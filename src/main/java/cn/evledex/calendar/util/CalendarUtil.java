/*
 * Static helpers for Gregorian date arithmetic, calendar-grid layout and date/time text. Most
 * methods read a java.util.Calendar in the default time zone. The setters and showTimeDialog
 * change the calendar passed in, while getMonthDays, getFirstDayOfWeek and getRowIndexForCalendar
 * work on a clone. getWeeksOfCycle and getWeekIndexFromStartYear count Sunday-first week rows
 * across a span of years, and getRowIndexForCalendar places a date within a month grid. The text
 * helpers pass formatting to DateUtil and take weekday names from string-array resources indexed
 * by DAY_OF_WEEK minus one.
 */
package cn.evledex.calendar.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.TimePicker;

import cn.evledex.library.app.BaseApplication;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.PackageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 *  class name: CalendarUtil.java
 */
public class CalendarUtil {

    /**
     * A month grid needs at most six rows, because getRowIndexForCalendar's largest result is (6
     * leading days + 31 - 1) / 7 = 5.
     */
    public static final int ROW_COUNT = 6;

    /**
     * Grid column that a week starts on. getLastMonthDays uses it to count the cells that come
     * before day 1.
     */
    private static int mFirstDayOfWeek = Calendar.SUNDAY;

    /**
     * These values match the DAY_OF_WEEK constants of java.util.Calendar, from Sunday = 1 through
     * Saturday = 7.
     */
    public static int SUNDAY = 1;
    public static int MONDAY = 2;
    public static int TUESDAY = 3;
    public static int WEDNESDAY = 4;
    public static int THURSDAY = 5;
    public static int FRIDAY = 6;
    public static int SATURDAY = 7;

    /**
     * Shared formatter that getDateFromString uses when it is given no pattern.
     */
    public static SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Returns the weekday as 0 for Sunday through 6 for Saturday, one less than
     * Calendar.DAY_OF_WEEK. For example, 2024-01-01 gives 2023 + 505 - 20 + 5 + 1 = 2514, and 2514
     * % 7 = 1, which is Monday.
     */
    public static int week(int y, int m, int d) {
        int date_offset = d;
        // date_offset becomes the 1-based day of the year. A month outside 1..12 adds no preceding
        // months, so only d is counted.
        if (m <= 12 && m >= 1) {
            for (int im = 1; im < m; im++) {
                date_offset += getMDay(y, im);
            }
        }

        // The terms count the days before this year: 365 days per earlier year is 1 mod 7, plus
        // one for each Gregorian leap day.
        int wk = ((y - 1 + (y - 1) / 4) - (y - 1) / 100 + (y - 1) / 400 + date_offset) % 7;
        return wk;
    }

    /**
     * Writes the default only when the key is absent. A stored value of any type is left alone, so
     * this never overwrites user settings.
     */
    public static void checkConfig(SharedPreferences sp, String key, int val) {
        Map<String, ?> map = sp.getAll();
        if (!map.containsKey(key)) {
            // commit() writes synchronously, so a read made straight after this call sees the
            // default.
            sp.edit().putInt(key, val).commit();
        }
    }

    /**
     * Compares month and day and ignores the year, so a yearly date such as a birthday matches in
     * every year.
     */
    public static boolean isSameMonthDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DATE) == c2.get(Calendar.DATE);
    }

    public static boolean isSameDayOfMonth(Calendar c1, Calendar c2) {
        return c1.get(Calendar.DATE) == c2.get(Calendar.DATE);
    }

    /**
     * Tests whether current's day of the month falls in a range that repeats every month;
     * current's month and year are not used. If the range starts and ends in the same month, it
     * matches when its years differ or the day lies in [startDay, endDay]. If the months differ,
     * the range wraps past a month end. Example: Jan 25 to Feb 5 matches day 28 and day 3 but not
     * day 10.
     */
    public static boolean isBetweenDayOfMonth(Calendar current, Calendar start,
                                              Calendar end) {
        int curMonth = current.get(Calendar.MONTH);
        int curDay = current.get(Calendar.DATE);
        int startYear = start.get(Calendar.YEAR);
        int startMonth = start.get(Calendar.MONTH);
        int startDay = start.get(Calendar.DATE);
        int endYear = end.get(Calendar.YEAR);
        int endMonth = end.get(Calendar.MONTH);
        int endDay = end.get(Calendar.DATE);
        return (startMonth == endMonth && (startYear < endYear || curDay >= startDay && curDay <= endDay))
                || (startMonth != endMonth && (curDay >= startDay || curDay <= endDay));
    }

    /**
     * Tests whether current's month and day fall in a range that repeats every year; current's
     * year is ignored. When startYear < endYear, the range wraps past December. Example: Nov 20 to
     * Feb 10 of the next year matches Dec 5 and Jan 30 but not Mar 1.
     */
    public static boolean isBetweenDayOfYear(Calendar current, Calendar start,
                                             Calendar end) {
        int curYear = current.get(Calendar.YEAR);
        int curMonth = current.get(Calendar.MONTH);
        int curDay = current.get(Calendar.DATE);
        int startYear = start.get(Calendar.YEAR);
        int startMonth = start.get(Calendar.MONTH);
        int startDay = start.get(Calendar.DATE);
        int endYear = end.get(Calendar.YEAR);
        int endMonth = end.get(Calendar.MONTH);
        int endDay = end.get(Calendar.DATE);
        // The first two clauses handle current lying in the start month or the end month. The last
        // two accept any month strictly between them, using a plain interval in the same year and
        // a wrapped one across years.
        return (curMonth == startMonth && ((startMonth == endMonth && curDay >= startDay && curDay <= endDay)
                || (startMonth != endMonth && curDay >= startDay)))
                || (curMonth == endMonth && startMonth != endMonth && curDay <= endDay)
                || (startYear == endYear && curMonth > startMonth && curMonth < endMonth)
                || (startYear < endYear && (curMonth > startMonth || curMonth < endMonth));
    }

    public static boolean isSameDayOfWeek(Calendar c1, Calendar c2) {
        return c1.get(Calendar.DAY_OF_WEEK) == c2.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Produces "yyyy-MM-dd(weekday) HH:mm". The weekday name comes from the cx_week_name array.
     */
    public static String getDayOfWeekDescription(Context context,
                                                 long milliseconds) {
        StringBuilder sb = new StringBuilder();
        String date_solar = DateUtil.fmtTimeMillsToString(milliseconds,
                DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
        sb.append(date_solar);
        sb.append("(").append(getDayOfWeek(context, milliseconds)).append(") ");
        String date_time = DateUtil.fmtTimeMillsToString(milliseconds,
                DateUtil.getSimpleDateFormat("HH:mm"));
        sb.append(date_time);
        return sb.toString();
    }

    /**
     * Time left from the given calendar until the due time.
     *
     * @param dueTime      due time in milliseconds
     * @param mCurrentTime reference time
     * @return difference in milliseconds, 0 if either input is missing
     */
    public static long CompareTimedifference(long dueTime,
                                             Calendar mCurrentTime) {
        // The result is negative once the due time has passed. A 0 can also mean the due time is
        // exactly now.
        long currentTime = 0;
        if (dueTime != 0 && mCurrentTime != null) {
            currentTime = dueTime - mCurrentTime.getTimeInMillis();
        }
        return currentTime;
    }

    /**
     * @param context
     * @param calItem
     * @description date formatted as yyyy/MM/dd
     */
    public static String getCalendarDescription(Context context, Calendar calItem) {
        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        String date_solar = DateUtil.fmtTimeMillsToString(
                calItem.getTimeInMillis(),
                DateUtil.getSimpleDateFormat("yyyy/MM/dd"));
        sb.append(date_solar);
        return sb.toString();
    }

    /**
     * @param context
     * @param calItem
     * @description date formatted as yyyy-MM-dd
     */
    public static String getCalendarDescriptionformat(Context context, Calendar calItem) {
        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        String date_solar = DateUtil.fmtTimeMillsToString(
                calItem.getTimeInMillis(), DateUtil
                        .getSimpleDateFormat("yyyy-MM-dd"));
        sb.append(date_solar);
        return sb.toString();
    }

    /**
     * @param context
     * @param calItem
     * @description time formatted as HH:mm
     */
    public static String getCalendarDescriptionTime(Context context, Calendar calItem) {
        StringBuilder sb = new StringBuilder();
        String date_time = DateUtil.fmtTimeMillsToString(
                calItem.getTimeInMillis(),
                DateUtil.getSimpleDateFormat("HH:mm"));
        sb.append(date_time);
        return sb.toString();
    }


    /**
     * The cx_week_name array must list at least seven names in Sunday-first order, because it is
     * indexed by DAY_OF_WEEK - 1 (0..6).
     */
    public static String getDayOfWeek(Context context, long milliseconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        String[] weekArray = context.getResources().getStringArray(
                PackageUtil.getIdentifierArray(context, "cx_week_name"));
        return weekArray[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Same indexing as the millisecond overload, but it reads the cx_interval_week array.
     */
    public static String getDayOfWeek(Context context, Calendar cal) {
        String[] weekArray = context.getResources().getStringArray(
                PackageUtil.getIdentifierArray(context, "cx_interval_week"));
        return weekArray[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Same Sunday-first indexing, reading the cx_dateflag_week array.
     */
    public static String getDayOfWeekDateFlag(Context context, Calendar cal) {
        String[] weekArray = context.getResources().getStringArray(
                PackageUtil.getIdentifierArray(context, "cx_dateflag_week"));
        return weekArray[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Formats a server time string, omitting the year when it is the current year.
     *
     * @param dateTime
     */
    public static String formatTimeFromServer(String dateTime) {
        Date date = DateUtil.getDefaultDateByParse(dateTime);
        String formatStr = "yyyy-MM-dd HH:mm";
        // Date.getYear() returns the year minus 1900. Both sides are offset the same way, so
        // comparing them works. The current year comes from the device clock.
        int year = date.getYear();
        int currentYear = new Date().getYear();
        if (year == currentYear) {
            formatStr = "MM-dd HH:mm";
        }
        return DateUtil.getDateToString(date, formatStr);
    }

    /**
     * Current calendar, clamped to the configured start/end year range.
     *
     * @return
     */
    public static Calendar getCurCalendar() {
        // Needs BaseApplication.CONTEXT and the cx_start_year and cx_end_year integer resources.
        Calendar calendar = Calendar.getInstance();
        Resources res = BaseApplication.CONTEXT.getResources();
        int startYear = res.getInteger(PackageUtil.getIdentifierInteger(
                BaseApplication.CONTEXT, "cx_start_year"));
        int endYear = res.getInteger(PackageUtil.getIdentifierInteger(
                BaseApplication.CONTEXT, "cx_end_year"));
        int curYear = calendar.get(Calendar.YEAR);
        // outside the supported range: jump to Jan 1 of the nearest bound
        if (curYear > endYear) {
            // set(year, month, date) changes only those three fields, so the current time of day
            // is kept.
            calendar.set(endYear, Calendar.JANUARY, 1);
        } else if (curYear < startYear) {
            calendar.set(startYear, Calendar.JANUARY, 1);
        }
        return calendar;
    }

    /**
     * @param cal
     * @return
     * @description whether the time is 00:00
     */
    public static boolean isMidnight(Calendar cal) {
        // Seconds are not checked, so 00:00:59 also counts as midnight.
        return cal.get(Calendar.HOUR_OF_DAY) == 0
                && cal.get(Calendar.MINUTE) == 0;
    }

    /**
     * @param cal
     * @return
     * @description date formatted as yyyy-MM-dd
     */
    public static String getYearMonthDay(Calendar cal) {
        StringBuilder sb = new StringBuilder();
        String date_solar = DateUtil.fmtTimeMillsToString(
                cal.getTimeInMillis(),
                DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
        sb.append(date_solar);
        return sb.toString();
    }

    /**
     * @param dateString
     * @param dateFormat
     * @return
     * @throws java.text.ParseException
     * @description parses a date, using yyyy-MM-dd when no format is given
     */
    public static Date getDateFromString(String dateString, String dateFormat)
            throws ParseException {
        SimpleDateFormat formatter;
        if (dateFormat == null) {
            // The shared formatter is used as is. SimpleDateFormat is lenient by default, so
            // "2024-02-30" is parsed as March 1. Text that does not match the pattern at its start
            // throws ParseException.
            formatter = yyyyMMddFormat;
        } else {
            formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        }
        Date date = formatter.parse(dateString);
        return date;
    }

    /**
     * Compares against the current day in the default time zone.
     */
    public static boolean isToday(Calendar c) {
        Calendar today = Calendar.getInstance();
        return c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && c.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && c.get(Calendar.DATE) == today.get(Calendar.DATE);
    }

    /**
     * Takes a 1-based month. m == 0 returns December's length, and any other value outside 1..12
     * goes past the array bounds. Example: (2024, 2) returns 29.
     */
    public static int getMDay(int y, int m) {
        int[] mday = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if ((y % 4 == 0 && y % 100 != 0) || (y % 400 == 0))
            mday[1] = 29;
        return m == 0 ? mday[11] : mday[m - 1];
    }

    /**
     * Opens in 24-hour mode at c's current hour and minute. The caller must show the returned
     * dialog.
     */
    public static Dialog showTimeDialog(final Calendar c, Activity activity) {
        TimePickerDialog dialog = new TimePickerDialog(activity,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Changes the caller's calendar in place, and only when the user confirms
                        // a time. Seconds and the date stay as they were.
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        return dialog;
    }

    // two-hour period index of the day (0-11)
    public static int getShiChen(Calendar c) {
        // Example: 23:30 gives 11 and 00:59 gives 0.
        return c.get(Calendar.HOUR_OF_DAY) / 2;
    }

    public static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DATE) == c2.get(Calendar.DATE);
    }

    // current hour plus offset, minutes and seconds cleared
    public static void setCurrentTimeForCalendar(Calendar c, int offsetHours) {
        Calendar now = Calendar.getInstance();
        // The hour can go past 23. With Calendar's default lenient mode, now = 22 and offsetHours
        // = 3 give 01:00 on the following day. Milliseconds are not cleared.
        c.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY) + offsetHours);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
    }

    /**
     * Sets 08:00:00 on c's own date; milliseconds are left unchanged. setDefaultTimeForRepay does
     * the same.
     */
    public static void setDefaultTimeForBirthday(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
    }

    public static void setDefaultTimeForRepay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
    }

    public static void setAllDayStartTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
    }

    /**
     * The end of the day is 23:59:00, not 23:59:59. Milliseconds are left unchanged.
     */
    public static void setAllDayEndTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 0);
    }

    /**
     * @param year
     * @param month 1-based month
     * @return
     * @description last day of the given month
     */
    public static int getMonthLastDay(int year, int month) {
        // Expects a 1-based month. Example: (2024, 2) gives 29.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        // Setting day 1 before any field is recomputed keeps a current date of 31 from spilling
        // into the next month. roll then wraps day 1 back to the last day of the same month
        // without changing the month.
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }

    public static int getMonthDays(Calendar cal) {
        // Cloning leaves the caller's calendar unchanged. The day-1-then-roll trick gives the
        // month's length.
        Calendar c = (Calendar) cal.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.roll(Calendar.DAY_OF_MONTH, -1);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static String CalendarToString(Calendar cal) {
        // "yyy" still prints the full year for four-digit years, for example 2024-03-05.
        SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd", Locale.getDefault());
        String dateStr = format.format(new Date(cal.getTimeInMillis()));
        return dateStr;
    }

    public static int getDayOfMonth(long milliseconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfWeek(long milliseconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Counts only hours and minutes and drops seconds and milliseconds. Example: 09:30:45 gives
     * 34,200,000.
     */
    public static long getMillisOfDay(long milliseconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        return c.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L
                + c.get(Calendar.MINUTE) * 60 * 1000L;
    }

    /**
     * Counts Sunday-first week rows that cover Jan 1 of startYear through Dec 31 of endYear. The
     * leading days before Jan 1 are counted as padding, and the total is rounded up to whole
     * weeks.
     */
    public static int getWeeksOfCycle(int startYear, int endYear) {
        if (startYear > 0 && endYear > 0) {
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.set(startYear, Calendar.JANUARY, 1);
            // This is the number of padding days before Jan 1: 0 when it falls on a Sunday, 6 on a
            // Saturday.
            int startDayOfWeekOffset = startCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            int days = startDayOfWeekOffset + getDaysOfCycle(startYear, endYear);
            // This rounds up to whole weeks. Example: 2024 alone has Jan 1 on a Monday, so 1 + 366
            // = 367 days, which gives 53 rows.
            return days % 7 > 0 ? (days / 7 + 1) : (days / 7);
        } else {
            return 0;
        }
    }

    /**
     * Sums whole years, both ends included. The result is 0 when either year is not positive or
     * endYear < startYear.
     */
    public static int getDaysOfCycle(int startYear, int endYear) {
        int days = 0;
        if (startYear > 0 && endYear > 0) {
            for (int year = startYear; year <= endYear; year++) {
                days += getDaysOfYear(year);
            }
        }
        return days;
    }

    public static int getDaysOfYear(int year) {
        if (year % 400 == 0 || year % 4 == 0 && year % 100 != 0) {
            return 366;
        } else {
            return 365;
        }
    }

    /**
     * Gives the 0-based week row of c on the same grid as getWeeksOfCycle. The day count runs from
     * the Sunday on or before Jan 1 of startYear, and the full years before c's year are added.
     */
    public static int getWeekIndexFromStartYear(Calendar c, int startYear) {
        int year = c.get(Calendar.YEAR) - 1;
        int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(startYear, Calendar.JANUARY, 1);
        // Subtracting 2 combines the padding (DAY_OF_WEEK - 1) with converting the 1-based day of
        // year to 0-based. Example: startYear 2024 begins on a Monday, so the offset is 0. Jan 6
        // gives row 0 and Sunday Jan 7 gives row 1.
        int startDayOfWeekOffset = startCalendar.get(Calendar.DAY_OF_WEEK) - 2;
        int days = dayOfYear + startDayOfWeekOffset + getDaysOfCycle(startYear, year);
        return days / 7;
    }

    /**
     * @param c1
     * @param c2
     * @return
     * @description whether both dates fall in the same week
     */
    public static boolean isSameWeek(Calendar c1, Calendar c2) {
        // WEEK_OF_YEAR follows the default locale's first day of the week. Late-December days can
        // carry week 1 of the next year.
        int subYear = c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
        if (subYear == 0) {
            // The month check rejects an early-January week 1 being matched with a late-December
            // date of the same year, which Calendar also numbers week 1. Those months differ by
            // 11.
            return c1.get(Calendar.WEEK_OF_YEAR) == c2
                    .get(Calendar.WEEK_OF_YEAR)
                    && Math.abs(c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH)) <= 1;
        } else if (subYear == 1 && c2.get(Calendar.MONTH) == Calendar.DECEMBER) {
            // a late-December date may belong to the first week of the next year
            return c1.get(Calendar.WEEK_OF_YEAR) == c2
                    .get(Calendar.WEEK_OF_YEAR);
        } else if (subYear == -1 && c1.get(Calendar.MONTH) == Calendar.DECEMBER) {
            // Mirrors the branch above with c1 in the earlier year. Dates more than one year apart
            // always give false.
            return c1.get(Calendar.WEEK_OF_YEAR) == c2
                    .get(Calendar.WEEK_OF_YEAR);
        }
        return false;
    }

    /**
     * @param current
     * @param other
     * @return
     * @description 0 if same month, 1 if current is later, -1 if current is earlier
     */
    public static int compareMonth(Calendar current, Calendar other) {
        // A three-way comparison, not a boolean.
        if (current.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && current.get(Calendar.MONTH) == other.get(Calendar.MONTH)) {
            return 0;
        } else {
            // The year decides first. Example: January 2025 against December 2024 gives 1.
            if (current.get(Calendar.YEAR) == other.get(Calendar.YEAR)) {
                return current.get(Calendar.MONTH) > other.get(Calendar.MONTH) ? 1 : -1;
            } else {
                return current.get(Calendar.YEAR) > other.get(Calendar.YEAR) ? 1 : -1;
            }
        }
    }

    /**
     * @param c
     * @return
     * @description start (Sunday 00:00) of the week containing the date
     */
    public static Calendar getFirstDayOfWeek(Calendar c) {
        Calendar firstDay = (Calendar) c.clone();
        // This always goes back to Sunday, whatever the locale. Example: a Wednesday (DAY_OF_WEEK
        // 4) moves back 3 days. Using add, and not set, lets this cross month and year boundaries.
        firstDay.add(Calendar.DAY_OF_YEAR, -(c.get(Calendar.DAY_OF_WEEK) - 1));
        firstDay.set(firstDay.get(Calendar.YEAR),
                firstDay.get(Calendar.MONTH), firstDay.get(Calendar.DATE),
                0, 0, 0);
        firstDay.set(Calendar.MILLISECOND, 0);
        return firstDay;
    }

    public static Calendar newCalendar(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        return c;
    }

    /**
     * Returns how many cells, 0..6, come before this date's weekday when rows start on
     * mFirstDayOfWeek. Example: a Wednesday (4) with a Sunday start gives 3.
     */
    private static int getLastMonthDays(Calendar cal) {

        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        int days = weekDay - mFirstDayOfWeek;
        if (days < 0)
            days += 7;
        return days;
    }

    /**
     * Gives the 0-based row, 0..ROW_COUNT-1, of this date in its month grid. Example: a month
     * starting on Wednesday has 3 leading cells, so the 5th is at (3 + 5 - 1) / 7 = 1.
     */
    public static int getRowIndexForCalendar(Calendar calendar) {

        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DATE, 1);

        int lastDays = getLastMonthDays(first);

        int date = calendar.get(Calendar.DATE);

        return (lastDays + date - 1) / 7;
    }

    public static int daysBetween(Calendar cal, Calendar otherCal) {

        Calendar fromCalendar = Calendar.getInstance();
        // The copies use the default time zone and are cut to midnight, so the time of day does
        // not affect the count.
        fromCalendar.setTime(cal.getTime());
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(otherCal.getTime());
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);
        long time1 = fromCalendar.getTimeInMillis();
        long time2 = toCalendar.getTimeInMillis();
        // Rounding absorbs 23- or 25-hour days around daylight-saving changes. The result is
        // positive when otherCal is later. Example: Mar 9 23:00 to Mar 10 01:00 gives 1.
        long between_days = Math.round((time2 - time1) / (double) (1000 * 3600 * 24));
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * Builds the same "yyyy-MM-dd(weekday) HH:mm" text as the two-argument overload.
     */
    public static String getDayOfWeekDescription(Context context,
                                                 long milliseconds, String calendarStyle) {
        StringBuilder sb = new StringBuilder();
        String date_solar = DateUtil.fmtTimeMillsToString(milliseconds,
                DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
        sb.append(date_solar);
        sb.append("(").append(getDayOfWeek(context, milliseconds)).append(") ");
        String date_time = DateUtil.fmtTimeMillsToString(milliseconds,
                DateUtil.getSimpleDateFormat("HH:mm"));
        sb.append(date_time);
        return sb.toString();
    }
}
