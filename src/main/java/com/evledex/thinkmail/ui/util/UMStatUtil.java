/*
 * Thin static wrappers that forward an event id to MobclickAgent.onEvent, optionally with a label
 * or a map of attributes. The class also holds the event-id constants that callers pass in. It
 * keeps no state of its own, so each call goes straight through to the analytics library.
 */
package com.evledex.thinkmail.ui.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 数据统计工具类，封装了友盟数据统计
 */
public final class UMStatUtil {
    /**
     * 友盟事件统计
     * 
     * @param context
     * @param event_id
     */
    public static void onEvent(Context context, String event_id) {
        // The id is passed through unchanged. Each UM_E_ constant below holds a value identical to
        // its own name, so renaming a constant's value changes the id that gets reported.
        MobclickAgent.onEvent(context, event_id);
    }

    /**
     * 友盟事件统计
     * 
     * @param context
     * @param event_id
     * @param label
     */
    public static void onEvent(Context context, String event_id, String label) {
        // The label goes along as the event's single extra value, so one event id can be split by
        // label in the statistics.
        MobclickAgent.onEvent(context, event_id, label);
    }

    /**
     * 友盟事件统计
     * 
     * @param context
     * @param event_id
     * @param map
     */
    public static void onEvent(Context context, String event_id, HashMap<String, String> map) {
        // Each map entry is sent as an attribute key/value pair of this event. The map is handed
        // to MobclickAgent as given.
        MobclickAgent.onEvent(context, event_id, map);
    }

    /** 读取界面拖动已读按钮 */
    public static final String UM_E_MarkReadByDrag = "UM_E_MarkReadByDrag";

    /** 读取界面切换邮件 */
    public static final String UM_E_NavAnotherInRead = "UM_E_NavAnotherInRead";

    /** 读取界面标为已读按钮 */
    public static final String UM_E_MarkReadInRead = "UM_E_MarkReadInRead";

    /** 读取界面附件按钮 */
    public static final String UM_E_TapAttachBtnInRead = "UM_E_TapAttachBtnInRead";

    /** 列表界面新增编辑动作 */
    public static final String UM_E_EnterMultiSelect = "UM_E_EnterMultiSelect";

    /** 列表界面新增全选删除 */
    public static final String UM_E_SelectAll = "UM_E_SelectAll";

    /** 列表界面新增全不选删除 */
    public static final String UM_E_UnselectAll = "UM_E_UnselectAll";

    /** 列表界面删除按钮 */
    public static final String UM_E_OptDelete = "UM_E_OptDelete";

    /** 列表界面转移按钮 */
    public static final String UM_E_OptMove = "UM_E_OptMove";

    /** 列表界面标记待办按钮 */
    public static final String UM_E_OptTodo = "UM_E_OptTodo";

    /** 列表界面标记星标按钮 */
    public static final String UM_E_OptStar = "UM_E_OptStar";

    /** 列表界面归档按钮 */
    public static final String UM_E_OptArchive = "UM_E_OptArchive";

    /** 列表界面回复按钮 */
    public static final String UM_E_OptReplay = "UM_E_OptReplay";

    /** 账号列表界面按钮 */
    public static final String UM_E_EnterAccountList = "UM_E_EnterAccountList";

    /** 更多按钮全部按钮 */
    public static final String UM_E_OperatioinOnAll = "UM_E_OperatioinOnAll";

    /** 文件夹列表界面按钮 */
    public static final String UM_E_EnterFolderList = "UM_E_EnterFolderList";

    /** 设置邮件呈现流顺序按钮 */
    public static final String UM_E_SetWriteMailOrder = "UM_E_SetWriteMailOrder";

    /** 设置预览按钮 */
    public static final String UM_E_SetPreview = "UM_E_SetPreview";

    /** 设置免打扰按钮 */
    public static final String UM_E_SetDonotDisturb = "UM_E_SetDonotDisturb";

}
