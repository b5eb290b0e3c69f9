/*
 * Callback for fetching one event's detail: success hands over the parsed detail response, and
 * failure passes error, message and error-type strings, like the event delete callback.
 */
package cn.evledex.calendar.app.defaultCalendar.listener;

import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse;

/**
 * 
 * 事件详情Listener
 * 
 */
public interface EventDetailListener
{
    void onSuccess(VEventDetailReponse vEventDetailsResponse);

    void onError(String error, String errorMsg, String errorType);
}
