/*
 * Hands a prefilled new-contact form to the system contacts app through ACTION_INSERT, leaving the
 * actual save to the user.
 */
package com.evledex.thinkmail.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * 联系人相关的界面操作
 */
public class ContactUtil {

	/**
	 * 保存到手机通讯录：打开系统通讯录的新建联系人界面，预先填入邮箱、姓名和电话，由用户确认保存。
	 *
	 * @return 是否成功打开了新建联系人界面
	 */
	public static boolean createContact(Context context, String email, String name, String phone) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		// Name and email are put even when null or empty; only phone is skipped when empty.
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		if (!TextUtils.isEmpty(phone)) {
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		}
		// A non-Activity context needs NEW_TASK to start an activity.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// false means no app on the device handles contact insertion.
			return false;
		}
	}
}
