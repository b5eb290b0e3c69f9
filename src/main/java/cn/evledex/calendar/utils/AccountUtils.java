/*
 * Reads the current Account from the Preferences of the given context; isOAMail passes that
 * account to LibCommon.isOAMailAccount and returns its answer.
 */
package cn.evledex.calendar.utils;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

/**
 *@description 管理账号的工具类
 */
public class AccountUtils {
	
	public static boolean isOAMail(Context context){
		return LibCommon.isOAMailAccount(getCurrentAccount(context));
	}
	
	public static Account getCurrentAccount(Context context){
		return Preferences.getPreferences(context).getCurrentAccount();
	}
	
}
