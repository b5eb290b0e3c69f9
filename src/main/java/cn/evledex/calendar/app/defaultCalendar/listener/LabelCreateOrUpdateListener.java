/*
 * Callback for creating or updating a label (calendar): success returns its id and name, and
 * failure returns two error strings.
 */
package cn.evledex.calendar.app.defaultCalendar.listener;

/**
 * 
 * 普通日历创建或更新事件Listener
 * 
 */
public interface LabelCreateOrUpdateListener
{
    void onSuccess(String calId, String calName);

    void onError(String error, String errorMsg);
}
