/*
 * Callback for deleting a label; unlike the event delete callback, onError here gets no error
 * type.
 */
package cn.evledex.calendar.app.defaultCalendar.listener;

/**
 * 
 * 日历删除Listener
 * 
 */
public interface LabelDeleteListener
{
    void onSuccess();

    void onError(String error, String errorMsg);
}
