/*
 * Builds the item lists for a thread's action bar and its "more" menu, choosing items from the
 * current account and two LibCommon checks. Each item pairs a display string with a
 * ThreadMenuType, and toString returns that string, or an empty one when it is null.
 */
package com.evledex.thinkmail.ui.thread;

import android.content.Context;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.search.DataItem;

import java.util.ArrayList;

/**
 * 更多菜单项信息对象
 *
 */
public class ThreadMenuDataItem extends DataItem{

    /**
     * Each constant names one thread action that a menu item can carry.
     */
    public enum ThreadMenuType {
        flag,
        todo,
        more,
        setlabel,
        doOrSetTodo,
        setRemind,
        move,
        delete;
    }

    private ThreadMenuType menuType;
    public static ArrayList<ThreadMenuDataItem> buildBarMenu(Context context) {
        ArrayList<ThreadMenuDataItem> datas = new ArrayList<ThreadMenuDataItem>();
        Account account = Preferences.getPreferences(context).getCurrentAccount();
        if (account == null || !LibCommon.isOurHttpServer(account) || LibCommon.isSuNingMailType()) {
            datas.add(new ThreadMenuDataItem(context.getString(R.string.flag),ThreadMenuDataItem.ThreadMenuType.flag));
            datas.add(new ThreadMenuDataItem(context.getString(R.string.more),ThreadMenuDataItem.ThreadMenuType.more));
        } else {
            datas.add(new ThreadMenuDataItem(context.getString(R.string.flag),ThreadMenuDataItem.ThreadMenuType.flag));
            datas.add(new ThreadMenuDataItem(context.getString(R.string.todotitle),ThreadMenuDataItem.ThreadMenuType.todo));
            datas.add(new ThreadMenuDataItem(context.getString(R.string.more),ThreadMenuDataItem.ThreadMenuType.more));
        }
        return datas;
    }

    public static ArrayList<ThreadMenuDataItem> buildMoreMenu(Context context) {
        ArrayList<ThreadMenuDataItem> datas = new ArrayList<ThreadMenuDataItem>();
        Account account = Preferences.getPreferences(context).getCurrentAccount();
        if (account != null && LibCommon.isOurHttpServer(account) && !LibCommon.isSuNingMailType()) {
            datas.add(new ThreadMenuDataItem(context.getString(R.string.setlabel_action),ThreadMenuDataItem.ThreadMenuType.setlabel));
            datas.add(new ThreadMenuDataItem(context.getString(R.string.canceltodo),ThreadMenuDataItem.ThreadMenuType.doOrSetTodo));
            datas.add(new ThreadMenuDataItem(context.getString(R.string.reminder_action),ThreadMenuDataItem.ThreadMenuType.setRemind));
            datas.add(new ThreadMenuDataItem(context.getString(R.string.move_action),ThreadMenuDataItem.ThreadMenuType.move));
            datas.add(new ThreadMenuDataItem(context.getString(R.string.delete_action),ThreadMenuDataItem.ThreadMenuType.delete));
        } else {
            datas.add(new ThreadMenuDataItem(context.getString(R.string.move_action),ThreadMenuDataItem.ThreadMenuType.move));
            datas.add(new ThreadMenuDataItem(context.getString(R.string.delete_action),ThreadMenuDataItem.ThreadMenuType.delete));
        }
        return datas;
    }
    /**
     * Constructors without a type argument leave menuType null.
     */
    public ThreadMenuDataItem(String content, int count, boolean select) {
        super(content, count, select);
    }

    public ThreadMenuDataItem(String content, int count) {
       super(content, count);
    }

    public ThreadMenuDataItem(String content) {
        super(content);
    }
    public ThreadMenuDataItem(String content, ThreadMenuType type) {
        super(content);
        this.menuType = type;
    }

    public ThreadMenuDataItem(String content, int count, boolean select, ThreadMenuType type) {
        super(content, count, select);
        this.menuType = type;
    }

    @Override
    public String toString() {
        // A null content gives an empty string, so converting an item to a string never yields
        // null.
        return content == null ? "" : content;

    }
}
