/*
 * Process-wide singleton that turns Address arrays into display text for lists and the reader. It
 * builds a comma-separated list of short names, gives the first address in friendly form, and
 * checks whether any address is the account's own.
 */
package com.evledex.thinkmail.ui.util;

import android.content.Context;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.Address;

/**
 * 邮件列表/读信中发件人、收件人的显示名
 */
public class MessageDisplayHelper {

	private static MessageDisplayHelper sInstance;

	private final Context mContext;

	private MessageDisplayHelper(Context context) {
		mContext = context;
	}

	public synchronized static MessageDisplayHelper getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept when available, so the singleton does not hold on to
			// an Activity; the first caller's context is used for the life of the process.
			sInstance = new MessageDisplayHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	/**
	 * 所有地址的显示名 (有姓名用姓名, 否则用 @ 前的部分), 以逗号分隔
	 */
	public CharSequence getDisplayName(Account account, Address[] addrs) {
		if (addrs == null || addrs.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Address address : addrs) {
			// Null entries are skipped without adding a separator, so A, null, B gives "A, B".
			if (address == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(shortName(address));
		}
		return sb.toString();
	}

	/**
	 * 第一个地址的显示名: 有姓名用姓名, 否则用完整邮箱地址
	 */
	public CharSequence getDisplayNameByEmail(Account account, Address[] addrs) {
		// Only the first entry is used; a null first entry gives an empty string even when later
		// entries exist.
		if (addrs == null || addrs.length == 0 || addrs[0] == null) {
			return "";
		}
		return addrs[0].toFriendly();
	}

	/**
	 * 地址中是否有本账号 (即邮件是自己发出的)
	 */
	public boolean toMe(Account account, Address[] addrs) {
		if (account == null || addrs == null || account.getEmail() == null) {
			return false;
		}
		for (Address address : addrs) {
			if (address != null && account.getEmail().equalsIgnoreCase(address.getAddress())) {
				return true;
			}
		}
		return false;
	}

	private static String shortName(Address address) {
		if (!TextUtils.isEmpty(address.getPersonal())) {
			return address.getPersonal();
		}
		String email = address.getAddress();
		if (email == null) {
			return "";
		}
		int at = email.indexOf('@');
		return at > 0 ? email.substring(0, at) : email;
	}
}
