/*
 * Global entry point, set up once by initialize. It stores the Application in the static instance
 * and loads display, compose and skin settings from the "ThinkMailSDK" preferences into static
 * fields. It then starts the network queue and the provider tables. Getters return the static
 * copies, and setters update a copy and commit it. Everything that reads preferences goes through
 * instance, so initialize must run before any setter or database check.
 */
package com.evledex.thinkmail.lib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.service.MailService;

import java.lang.reflect.Method;

/**
 * 邮件SDK入口：保存Application，并管理列表显示、写信习惯、皮肤等全局设置
 */
public class ThinkMailSDKManager {

    /**
     * Null until initialize runs. Other classes read it directly to reach the Application.
     */
    public static ThinkMailSDKManager instance;

    /**
     * Toast距离顶部的偏移
     */
    public static int TOAST_MARGIN_TOP_OFFSET = 150;

    /**
     * 是否由通知栏进入
     */
    public static boolean IsNotify = false;

    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;

    /**
     * 本地数据库版本，DatabaseUpgradeService完成升级后写入
     */
    public static final int DB_VERSION = 1;

    private static final String PREFS_NAME = "ThinkMailSDK";
    private static final String KEY_PREVIEW_LINES = "messageListPreviewLines";
    private static final String KEY_FOOTER_COUNT = "messageListFooterDisplayCount";
    private static final String KEY_WRITE_HABIT = "writeHabit";
    private static final String KEY_SHOW_CONTACT_NAME = "showContactName";
    private static final String KEY_SENDER_ABOVE_SUBJECT = "messageListSenderAboveSubject";
    private static final String KEY_MESSAGE_VIEW_THEME = "messageViewTheme";
    private static final String KEY_SKIN_COLOR = "skinColor";
    private static final String KEY_DB_VERSION = "last_account_database_version";

    /**
     * These defaults match the fallbacks used in initialize, so the values are the same before
     * loading and after loading when nothing has been saved.
     */
    private static int sMessageListPreviewLines = 2;
    private static int sMessageListFooterDisplayCount = 50;
    private static int sWriteHabit = 0;
    private static boolean sShowContactName = false;
    private static boolean sMessageListSenderAboveSubject = false;
    private static int sMessageViewTheme = THEME_LIGHT;
    private static String sSkinColor = "蓝";
    private static boolean sDatabasesUpToDate = false;
    private static FontSizes sFontSizes = new FontSizes();

    private final Application mApplication;

    private ThinkMailSDKManager(Application application) {
        mApplication = application;
    }

    public static void initialize(Application application) {
        // Must come first: getSettings reaches the Application through instance and would throw
        // NullPointerException if called earlier.
        instance = new ThinkMailSDKManager(application);
        SharedPreferences sp = getSettings();
        sMessageListPreviewLines = sp.getInt(KEY_PREVIEW_LINES, 2);
        sMessageListFooterDisplayCount = sp.getInt(KEY_FOOTER_COUNT, 50);
        sWriteHabit = sp.getInt(KEY_WRITE_HABIT, 0);
        sShowContactName = sp.getBoolean(KEY_SHOW_CONTACT_NAME, false);
        sMessageListSenderAboveSubject = sp.getBoolean(KEY_SENDER_ABOVE_SUBJECT, false);
        sMessageViewTheme = sp.getInt(KEY_MESSAGE_VIEW_THEME, THEME_LIGHT);
        sSkinColor = sp.getString(KEY_SKIN_COLOR, "蓝");
        // the shared Volley queue that every HTTP mail request is added to
        com.evledex.thinkmail.lib.helper.net.VolleyConnectManager.initConnect(application);
        com.evledex.thinkmail.lib.provider.CacheProvider.initProviderInfo();
        com.evledex.thinkmail.lib.provider.CloudMsgProvider.initProviderInfo();
        com.evledex.thinkmail.lib.provider.AddressProvider.initProviderInfo();
        LogUtil.i("ThinkMailSDKManager", "initialized");
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * 按资源名取字符串，找不到时返回名字本身
     */
    public String getString(String name) {
        // getIdentifier returns 0 when no string resource has this name, so
        // getString("no_such_key") returns "no_such_key".
        int id = mApplication.getResources().getIdentifier(name, "string", mApplication.getPackageName());
        if (id == 0) {
            return name;
        }
        return mApplication.getString(id);
    }

    public String getApplicationName() {
        return mApplication.getString(R.string.app_name);
    }

    private static SharedPreferences getSettings() {
        return instance.mApplication.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 有账号时启动收信服务并重置其计划
     */
    public static void setServicesEnabled(Context context) {
        // Counts only accounts whose incoming address is set. With none, the mail service is left
        // alone rather than stopped.
        int accounts = Preferences.getPreferences(context).getAvailableAccounts().size();
        if (accounts > 0) {
            MailService.actionReset(context, null);
        }
    }

    public static int messageListPreviewLines() {
        return sMessageListPreviewLines;
    }

    public static void setMessageListPreviewLines(int lines) {
        sMessageListPreviewLines = lines;
        getSettings().edit().putInt(KEY_PREVIEW_LINES, lines).commit();
    }

    public static int messageListFooterDisplayCount() {
        return sMessageListFooterDisplayCount;
    }

    public static void setmessageListFooterDisplayCount(int count) {
        sMessageListFooterDisplayCount = count;
        getSettings().edit().putInt(KEY_FOOTER_COUNT, count).commit();
    }

    public static int getWriteHabit() {
        return sWriteHabit;
    }

    public static void setWriteHabit(int habit) {
        sWriteHabit = habit;
        getSettings().edit().putInt(KEY_WRITE_HABIT, habit).commit();
    }

    public static boolean showContactName() {
        return sShowContactName;
    }

    public static boolean messageListSenderAboveSubject() {
        return sMessageListSenderAboveSubject;
    }

    public static int getThinkMailMessageViewTheme() {
        return sMessageViewTheme;
    }

    public static int getThinkMailThemeResourceId(int themeId) {
        // Any id other than THEME_DARK, including unknown values, maps to the blue style.
        return themeId == THEME_DARK ? R.style.theme_purple : R.style.theme_blue;
    }

    public static FontSizes getFontSizes() {
        return sFontSizes;
    }

    public static void setSkinColor(String skin) {
        sSkinColor = skin;
        getSettings().edit().putString(KEY_SKIN_COLOR, skin).commit();
    }

    public static synchronized boolean areDatabasesUpToDate() {
        // Checks run in order: the cached flag, then the stored version, then the account count.
        // With no accounts there is nothing to upgrade, so the version is saved at once. For
        // example, a stored version of 0 with two accounts returns false until
        // setDatabasesUpToDate(true) runs.
        if (sDatabasesUpToDate) {
            return true;
        }
        if (getSettings().getInt(KEY_DB_VERSION, 0) >= DB_VERSION) {
            sDatabasesUpToDate = true;
            return true;
        }
        if (Preferences.getPreferences(instance.mApplication).getAccounts().length == 0) {
            setDatabasesUpToDate(true);
            return true;
        }
        return false;
    }

    public static synchronized void setDatabasesUpToDate(boolean save) {
        // The in-memory flag is set regardless of save. Passing false only skips writing the
        // version, so the check runs again in the next process.
        sDatabasesUpToDate = true;
        if (save) {
            getSettings().edit().putInt(KEY_DB_VERSION, DB_VERSION).commit();
        }
    }

    /**
     * 反射取方法，不存在时返回null（低版本系统）
     */
    public static Method getMethod(Class<?> classObject, String methodName) {
        try {
            // Finds only a public method taking exactly one boolean argument. A method with the
            // same name but other parameters yields null.
            return classObject.getMethod(methodName, boolean.class);
        } catch (NoSuchMethodException e) {
            LogUtil.i("ThinkMailSDKManager", "Can't get method " + classObject.toString() + "." + methodName);
        } catch (Exception e) {
            LogUtil.e("ThinkMailSDKManager", "Error while using reflection to get method " + classObject.toString() + "." + methodName, e);
        }
        return null;
    }
}
