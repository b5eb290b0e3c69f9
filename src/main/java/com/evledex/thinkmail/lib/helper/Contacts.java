/*
 * Single entry point to the phone's contacts: getInstance creates one ContactsSdk5p, and callers
 * query through searchContacts.
 */
package com.evledex.thinkmail.lib.helper;

import android.content.Context;
import android.database.Cursor;

/**
 * 访问手机系统通讯录的入口（单例）。具体实现为基于 ContactsContract 的 ContactsSdk5p。
 */
public abstract class Contacts {

    private static Contacts sInstance = null;

    /**
     * 取得通讯录访问实例，使用 Application Context，进程内只创建一次。
     */
    public synchronized static Contacts getInstance(Context context) {
        if (sInstance == null) {
            // Only the first call's context is used; later calls return the same instance whatever
            // context they pass.
            sInstance = new ContactsSdk5p(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 按姓名或邮箱前缀搜索系统通讯录中的邮箱联系人
     */
    public abstract Cursor searchContacts(CharSequence query);
}
