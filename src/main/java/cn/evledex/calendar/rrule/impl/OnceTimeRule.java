/*
 * Rule for an event that happens once: it covers only the start day, and its recurrence ends at
 * the start time itself.
 */
package cn.evledex.calendar.rrule.impl;

import cn.evledex.calendar.rrule.Event;
import cn.evledex.calendar.rrule.utils.DateTimeUtils;

import java.util.Date;

/**
 * 直接规则
 * 
 * 
 */
public class OnceTimeRule extends AbstractRule
{

    public OnceTimeRule(Event calendar)
    {
        super(calendar);
    }
    
    public boolean includes(Date theDate)
    {
        if(theDate == null)
        {
            return false ;
        }
        
        // Days are compared, not instants, so any time on the start day matches.
        return DateTimeUtils.isSameDay(getStartDate(),theDate) ;
    }

    public Date nextOccurDate(Date offsetDate)
    {
        // Null means no later occurrence. That is the result for a null offset and for one at or
        // after the start.
        if(offsetDate != null && DateTimeUtils.compareTo(offsetDate, getStartDateTime()) < 0)
        {
            return getStartDateTime();
        }
        
        return null ;
    }

    public Date getRecurEndDate()
    {
        return getStartDateTime();
    }

}
