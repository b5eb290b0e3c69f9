/*
 * Checks the lunar text that MakeLunarStrTask builds for the day view, the terms SolarTerms
 * reports, the leap-month name from Lunar, and the dateFlag DateUtil gives a yearly event.
 * doInBackground is called directly on the test thread, and Arrays.toString prints its result
 * array as the month-day text followed by the festival list. Every Calendar comes from day(), so
 * each check is at local midnight.
 */
package cn.evledex.calendar.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The lunar text of the day view: lunar date, festivals and solar terms of known days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LunarTest {

    @Test
    public void knownDaysGiveTheirLunarDateFestivalAndTerm() {
        MakeLunarStrTask task = new MakeLunarStrTask();
        // The second element is the festival list for that day.
        assertEquals("[正月初一, [春节]]", lunarText(task, day(2024, Calendar.FEBRUARY, 10)));
        assertEquals("[腊月三十, [除夕]]", lunarText(task, day(2024, Calendar.FEBRUARY, 9)));
        // Two festivals on one day are joined by a dot within one entry.
        assertEquals("[八月十五, [中秋节.国庆节]]", lunarText(task, day(2020, Calendar.OCTOBER, 1)));
        // A solar term takes the festival slot in the task's output.
        assertEquals("[二月廿六, [清明]]", lunarText(task, day(2024, Calendar.APRIL, 4)));
        assertEquals("冬至", SolarTerms.getSolarTerm(day(2024, Calendar.DECEMBER, 21)));
        // A day without a term gives null rather than an empty text.
        assertEquals(null, SolarTerms.getSolarTerm(day(2024, Calendar.DECEMBER, 22)));
        // A date inside a leap lunar month gets a month name marked as leap.
        assertEquals("闰二", new Lunar(day(2023, Calendar.APRIL, 1).getTimeInMillis()).getLunarMonthString());
        // a yearly lunar event's dateFlag (MMdd) is its lunar month and day
        assertEquals("0815", cn.evledex.library.util.DateUtil.fmtTimemillsToServerDateflag01(
                day(2020, Calendar.OCTOBER, 1).getTimeInMillis(), false, true, true, "20"));
        // For the same instant, "20" as the last argument gives the lunar month and day (0815
        // above), and "10" gives the Gregorian month and day, 10 and 01.
        assertEquals("1001", cn.evledex.library.util.DateUtil.fmtTimemillsToServerDateflag01(
                day(2020, Calendar.OCTOBER, 1).getTimeInMillis(), false, true, true, "10"));
    }

    private static String lunarText(MakeLunarStrTask task, Calendar c) {
        // The background step runs directly, with no AsyncTask execution or main-thread delivery
        // involved.
        return java.util.Arrays.toString(task.doInBackground(c));
    }

    /**
     * Months are zero-based; clear() first leaves hour, minute, second and millisecond at zero.
     */
    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d);
        return c;
    }
}
