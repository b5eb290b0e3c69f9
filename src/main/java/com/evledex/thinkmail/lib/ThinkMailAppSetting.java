/*
 * Reads and writes a handful of app flags in the private SharedPreferences file "mailconfig".
 * getInstance builds a fresh object on every call, and the constructor fetches the preferences
 * once through the stored Context. Android caches SharedPreferences per file name within a
 * process, so separate instances see the same data. Each getter reads its stored value with its
 * own default, and each setter writes the value back with commit(), which persists it before
 * returning.
 */
package com.evledex.thinkmail.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class ThinkMailAppSetting {

    /**
     * Kept for the object's lifetime; getMailPreferences reads through it on every call.
     */
    private Context mContext = null;

    private SharedPreferences appSettings;

    private static final String configName = "mailconfig";

    private boolean mIsHttpsLogin;

    private boolean mIsFirstOpened;
    /**
     * 网盘提示框第一次打开
     */
    private boolean mIsNetDiskFirstOpened;



    /**
     * 动态网盘提示框第一次打开
     */
    private boolean mIsNetDynamicDiskFirstOpened;

    /**
     * 动态网盘提示的版本号
     */
    private int mIsNetDynamicDiskFirstVersion;

    private ThinkMailAppSetting(Context context){
        mContext = context;
        // This must run before any getter or setter, because they all dereference appSettings.
        initSetting();
    }

    public static ThinkMailAppSetting getInstance(Context context){
        ThinkMailAppSetting s = new ThinkMailAppSetting(context);
        return s;
    }

    public SharedPreferences getMailPreferences(){
        return mContext.getSharedPreferences(configName, Context.MODE_PRIVATE);
    }

    private void initSetting(){
        appSettings = getMailPreferences();

    }

    public boolean isHttpsLogin() {
        // The field is refreshed from storage on every call, so the returned value always comes
        // from the preferences file rather than from an earlier set on this instance. An absent
        // key gives false.
        mIsHttpsLogin = appSettings.getBoolean("isHttpsLogin", false);
        return mIsHttpsLogin;
    }

    public void setIsHttpsLogin(boolean isHttpsLogin) {
        mIsHttpsLogin = isHttpsLogin;
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putBoolean("isHttpsLogin", mIsHttpsLogin);
        editor.commit();
    }

    public boolean isFirstOpened() {
        // Defaults to true when the key was never written, so a fresh install reports first-open
        // until setIsFirstOpened(false) is stored.
        mIsFirstOpened = appSettings.getBoolean("isFirstOpened", true);
        return mIsFirstOpened;
    }

    public void setIsFirstOpened(boolean isFirstOpened) {
        mIsFirstOpened = isFirstOpened;
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putBoolean("isFirstOpened", isFirstOpened);
        editor.commit();
    }

    /**
     * @return 网盘提示是否打开过
     */
    public boolean isFirstNetdiskOpened() {
        mIsNetDiskFirstOpened = appSettings.getBoolean("isFirstNetdiskOpened", true);
        return mIsNetDiskFirstOpened;
    }

    public void setIsFirstNetdiskOpened(boolean isFirstOpened) {
        mIsNetDiskFirstOpened = isFirstOpened;
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putBoolean("isFirstNetdiskOpened", isFirstOpened);
        editor.commit();
    }

    /**
     * @return 动态网盘提示是否打开过
     */
    public boolean isFirstDynamicNetdiskOpened() {
        // Unlike the other first-open flags, this one defaults to false when absent.
        mIsNetDynamicDiskFirstOpened = appSettings.getBoolean("isFirstDynamicNetdiskOpened", false);
        return mIsNetDynamicDiskFirstOpened;
    }

    public void setIsFirstdynamicNetdiskOpened(boolean isFirstOpened) {
        mIsNetDynamicDiskFirstOpened = isFirstOpened;
        SharedPreferences.Editor editor = appSettings.edit();
        // The method name uses a lowercase 'd', but the key is "isFirstDynamicNetdiskOpened", the
        // same key the getter reads.
        editor.putBoolean("isFirstDynamicNetdiskOpened", isFirstOpened);
        editor.commit();
    }

    /**
     * @return 动态网盘的版本号
     */
    public int getFirstDynamicNetdiskVersion() {
        // Returns 0 until a version has been stored.
        mIsNetDynamicDiskFirstVersion = appSettings.getInt("isFirstDynamicNetdiskVersion", 0);
        return mIsNetDynamicDiskFirstVersion;
    }

    public void setFirstdynamicNetdiskVersion(int version) {
        mIsNetDynamicDiskFirstVersion = version;
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putInt("isFirstDynamicNetdiskVersion", version);
        editor.commit();
    }

    /**
     * banner是否从应用内开机页面跳转过来的
     */
    public void setFirstClickAdBanner(boolean isFromWelcomePage) {
        SharedPreferences.Editor editor = appSettings.edit();
        // Stored under "isFromWelcomePage", so that key, not the method name, is what
        // getFirstClickAdBanner reads back, defaulting to false.
        editor.putBoolean("isFromWelcomePage", isFromWelcomePage);
        editor.commit();
    }
    public boolean getFirstClickAdBanner() {
        return appSettings.getBoolean("isFromWelcomePage", false);
    }
}
