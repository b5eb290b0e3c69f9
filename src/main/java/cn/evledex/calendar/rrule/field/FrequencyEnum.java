package cn.evledex.calendar.rrule.field;

/**
 * 跟随在FREQ之后，用于定义重复的频率，例如FREQ=YEARLY表示这个重复规则是每年重复
 * 
 * 每日   FREQ=DAILY 
 * 每周   FREQ=WEEKLY
 * 每月   FREQ=MONTHLY
 * 每年   FREQ=YEARLY
 * 
 * 工作日  BYDAY
 */
public enum FrequencyEnum
{

    /**
     * Declared from shortest to longest period, and ordinal() follows this order.
     */
    DAILY, WEEKLY, MONTHLY, YEARLY;

}
