/*
 * Every method has an empty body, so callers can call these statistics hooks from lifecycle and
 * click handlers and nothing happens.
 */
package cn.evledex.calendar.util;

import android.content.Context;

/**
 * 统计工具类（当前为空实现）
 * 
 */
public class MobclickAgentUtil {
    private static final String TAG = "MobclickAgentUtil";

    /*
     * Activity恢复时调用
     */
    public static void onMobclickAgentResume(Context context) {
    }

    /*
     * Activity暂停时调用
     */
    public static void onMobclickAgentPause(Context context) {
    }
    
    /**
     * 点击事件统计
     * 
     */
    public static void onClickEvent(Context context, int actionId) {
    }
    
    
    /**
     * 日历功能使用统计
     * 
     * */
    public static void onCalendarUsageEvent(Context context, int actionId) {
    }

    /**
     * String-keyed overload of the calendar usage hook; like the int version, it does nothing.
     */
    public static void onCalendarUsageEvent(Context context, String action) {
    }
    
    /**
     * 提醒功能使用统计
     * 
     * */
    public static void onRemindUsageEvent(Context context, int actionId) {
    }
    
}
