/*
 * Same shape as the single-label detail callback, except that onSuccess receives a List of
 * CalendarFetchDetailResponse objects instead of one.
 */
package cn.evledex.calendar.app.defaultCalendar.listener;

import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarFetchDetailResponse;

import java.util.List;

/**
 * 
 * 日历详情Listener
 * 
 */
public interface LabelDetailsAllListener
{
    void onSuccess(List<CalendarFetchDetailResponse> vCalendarDetailsResponse);

    void onError(String error, String errorMsg);
}
