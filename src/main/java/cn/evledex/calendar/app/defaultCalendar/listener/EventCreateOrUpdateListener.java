/*
 * Callback for creating or updating an event: success gives the event id and a date string,
 * failure gives two error strings.
 */
package cn.evledex.calendar.app.defaultCalendar.listener;

/**
 * 
 * 普通事件创建或更新事件Listener
 * 
 */
public interface EventCreateOrUpdateListener
{
    void onSuccess(String eventId, String sdate);

    void onError(String error, String errorMsg);
}
