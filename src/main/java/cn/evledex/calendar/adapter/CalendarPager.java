/*
 * Lets a pager move its current page to a given calendar date.
 */
package cn.evledex.calendar.adapter;

import java.util.Calendar;

public interface CalendarPager {
    public void selectItemByCalendar(Calendar c);
}
