/*
 * Gives month facts for the Gregorian calendar through Joda LocalDateTime: the length of the month
 * that holds a date, and the weekdays of its first and last days, taken from DateTimeUtils month
 * bounds.
 */
package cn.evledex.calendar.rrule.impl;

import cn.evledex.calendar.rrule.utils.DateTimeUtils;

import java.util.Date;

import org.joda.time.LocalDateTime;

public class GregorianCalenarRuleHelper extends AbstractMutliCalendarRuleHelper
{
    protected int getMaxDayOfMonth(Date theDay)
    {
        LocalDateTime time = new LocalDateTime(theDay) ;
        return time.dayOfMonth().getMaximumValue() ;
    }
    
    protected int getMonthFirstDayOfWeek(Date theDay)
    {
        LocalDateTime time = new LocalDateTime(DateTimeUtils.theMonthFirst(theDay)) ;
        // Joda numbers weekdays from 1 for Monday to 7 for Sunday.
        return time.getDayOfWeek() ;
    }
    
    protected int getMonthEndDayOfWeek(Date theDay)
    {
        LocalDateTime time = new LocalDateTime(DateTimeUtils.theMonthEnd(theDay)) ;
        return time.getDayOfWeek() ;
    }
}
