/*
 * Base for contact access that shares an email-row projection and a ContentResolver with its
 * subclasses. Cursor columns come back in PROJECTION order, so index 0 is the row id and index 3
 * the contact id.
 */
package com.evledex.thinkmail.lib.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

/**
 * ContactsContract（API 5 起）的系统通讯录访问基类。
 */
public abstract class ContactsSdk5 extends Contacts {

    /**
     * 邮箱数据行的查询列：行id、显示名称、邮箱地址、所属联系人id
     */
    protected static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID
    };

    /**
     * Taken once from the context given to the constructor.
     */
    protected ContentResolver mContentResolver;

    public ContactsSdk5(Context context) {
        mContentResolver = context.getContentResolver();
    }
}
