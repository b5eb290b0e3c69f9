/*
 * Saves and reads strings in the private "mail139" preferences file through one shared instance.
 * The Context is passed on every call, so the singleton holds none.
 */
package com.evledex.thinkmail.lib.helper;

import android.content.Context;

/**
 * 139邮箱登录相关的键值保存（"mail139"文件）
 */
public class Mail139SharedPreferences {

    private static final String NAME = "mail139";
    private static Mail139SharedPreferences instance;

    private Mail139SharedPreferences() {
    }

    public static synchronized Mail139SharedPreferences getInstance() {
        if (instance == null) {
            instance = new Mail139SharedPreferences();
        }
        return instance;
    }

    public void put(Context context, String key, String value) {
        // commit() writes synchronously, so a get right after this put sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public String get(Context context, String key) {
        // A key that was never stored reads back as an empty string, not null.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
