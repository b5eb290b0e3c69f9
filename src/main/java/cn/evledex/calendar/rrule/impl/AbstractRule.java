/*
 * Base for rules driven by one Event. It splits the event's start and end into a date truncated to
 * midnight and a minute of the day, so subclasses can test days and times apart.
 */
package cn.evledex.calendar.rrule.impl;

import cn.evledex.calendar.rrule.Event;
import cn.evledex.calendar.rrule.Rule;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

/**
 * 重复规则抽象类，提供了一些重复规则公用的方法实现
 *
 */
public abstract class AbstractRule implements Rule
{
    protected Event calendar ;
    
    public AbstractRule(Event calendar)
    {
        this.calendar = calendar;
    }
    
    public Date getStartDate()
    {
        // withMillisOfDay(0) drops the time: a start at 14:30 yields 00:00 of that same day.
        LocalDateTime localDateTime = new LocalDateTime(calendar.getStartDate()).withMillisOfDay(0);
        return localDateTime.toDate();
    }
    
    public Date getEndDate()
    {
        DateTime dateTime = new DateTime(calendar.getEndDate()).withMillisOfDay(0)  ;
                
        return dateTime.toDate() ;
    }
    
    
    
    public Integer getStartTime()
    {
        DateTime dateTime = new DateTime(calendar.getStartDate());
        // Minutes since midnight, in the default time zone: 14:30 gives 14 × 60 + 30 = 870.
        return dateTime.getMinuteOfDay();
    }
    
    public Integer getEndTime()
    {
        DateTime dateTime = new DateTime(calendar.getEndDate());
        return dateTime.getMinuteOfDay();
    }
    
    
    public Date getStartDateTime()
    {
       return calendar.getStartDate();
    }
}
