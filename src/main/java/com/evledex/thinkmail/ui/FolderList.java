/*
 * Shared folder and label constants: label colour tables that map a colour number to a colour
 * resource, the action code for choosing a target folder, and the account limit that
 * isSupportAddAcount checks against the stored accounts.
 */
package com.evledex.thinkmail.ui;

import android.content.Context;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.setting.SingleFolderAdapter;

/**
 * 文件夹/标签的公共定义: 标签颜色表, 选择文件夹的动作, 账号数上限
 */
public class FolderList {

    /** 选择目标文件夹 (移动邮件) */
    public static final int ACTION_CHOOSE_FOLDER = 1;

    /** 最多可添加的账号数 */
    private static final int MAX_ACCOUNTS = 10;

    /** 标签颜色 (颜色资源 id, 下标为服务器保存的颜色号) */
    public static final int[] LabelColors = SingleFolderAdapter.LabelColors;

    /** 139 邮箱的标签颜色 */
    public static final int[] Label139Colors = { R.color.label139_color0, R.color.label139_color1,
            R.color.label139_color2, R.color.label139_color3, R.color.label139_color4, R.color.label139_color5,
            R.color.label139_color6, R.color.label139_color7, R.color.label139_color8, R.color.label139_color9,
            R.color.label139_color10, R.color.label139_color11, R.color.label139_color12, R.color.label139_color13,
            R.color.label139_color14, R.color.label139_color15 };

    /**
     * 是否还能添加账号 (未达到上限)
     */
    public static boolean isSupportAddAcount(Context context) {
        // Accounts are loaded before they are counted.
        Preferences pref = Preferences.getPreferences(context);
        pref.loadAccounts();
        // With the limit of 10, nine accounts give true and ten give false.
        return pref.getAccounts().length < MAX_ACCOUNTS;
    }
}
