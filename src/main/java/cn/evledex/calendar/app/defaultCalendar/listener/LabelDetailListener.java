/*
 * Callback for one label's detail: success passes a single CalendarFetchDetailResponse, and
 * failure passes an error and its message.
 */
package cn.evledex.calendar.app.defaultCalendar.listener;

import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarFetchDetailResponse;

/**
 * 
 * 日历详情Listener
 * 
 */
public interface LabelDetailListener
{
    void onSuccess(CalendarFetchDetailResponse vCalendarDetailsResponse);

    void onError(String error, String errorMsg);
}
