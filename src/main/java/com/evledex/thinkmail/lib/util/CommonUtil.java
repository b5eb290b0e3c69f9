/*
 * Holds two stateless UI helpers. One sizes a ListView to the total height of all its rows so it
 * can sit inside a scrolling parent, and the other returns a broadcast PendingIntent after
 * cancelling any alarm already set with an equal one.
 */
package com.evledex.thinkmail.lib.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 界面与系统兼容工具
 */
public class CommonUtil {

    /**
     * 嵌在ScrollView中的ListView按全部子项设置高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Measuring with (0, 0) means unspecified width and height, so each row reports its
            // natural height; every row is inflated fresh with no view reuse, so long adapters
            // cost one view per item.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers come only between rows: three rows of 40 px with a 2 px divider give 120 + 2 ×
        // 2 = 124; an empty adapter gives 0 through the max with 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * 定时广播的PendingIntent：先取消同一Intent的旧闹钟再复用（部分三星机型的闹钟数有上限）
     */
    public static PendingIntent getPendingIntentForCompatSamSumgAlarm(Context context, Intent intent, AlarmManager am) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the cancel runs
        // only for an earlier one with an equal Intent and request code 0.
        PendingIntent old = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (old != null) {
            am.cancel(old);
        }
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent and replaces its extras, so repeated
        // scheduling keeps one alarm per Intent rather than adding more.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
