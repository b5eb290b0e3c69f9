/*
 * Callback for deleting an event: success carries nothing, and failure carries an error, its
 * message and an error type.
 */
package cn.evledex.calendar.app.defaultCalendar.listener;

/**
 * 
 * 事件删除Listener
 * 
 */
public interface EventDeleteListener
{
    void onSuccess();

    void onError(String error, String errorMsg, String errorType);
}
