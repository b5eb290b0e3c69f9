/*
 * Callback for a batch event sync: the sync list response goes to onSuccess, or an error and its
 * message go to onError, with no error type.
 */
package cn.evledex.calendar.app.defaultCalendar.listener;

import cn.evledex.calendar.net.model.response.defaultCalendar.SyncVEventListReponse;

/**
 * 
 * 批量同步事件
 * 
 */
public interface EventSyncListener
{
    void onSuccess(SyncVEventListReponse syncVEventListReponse);

    void onError(String error, String errorMsg);
}
