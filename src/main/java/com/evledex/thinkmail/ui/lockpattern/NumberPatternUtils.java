/*
 * Keeps the numeric lock code in a private SharedPreferences file behind one shared instance.
 * getInstance must be called first, because it opens the file with the first context passed in and
 * the other methods rely on that.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**数字密码工具类
 */
public class NumberPatternUtils {

	private static NumberPatternUtils numberPatternUtils;
	private static SharedPreferences preferences;
	private static String PRE_NUMBER_PSW = "pre_number_psw";
	private static String PSW_NUMBER = "psw_number";

	public static NumberPatternUtils getInstance(Context mContext) {
		if (numberPatternUtils == null) {
			numberPatternUtils = new NumberPatternUtils();
		}
		if (preferences == null) {
			preferences = mContext.getSharedPreferences(PRE_NUMBER_PSW,
					Context.MODE_PRIVATE);
		}

		return numberPatternUtils;
	}

	/**
	 * Empty text is ignored; commit writes the value synchronously.
	 */
	public void saveNumberPsw(String text) {
		if (!TextUtils.isEmpty(text)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(PSW_NUMBER, text);
			editor.commit();
		}
	}

	public String getNumberPsw() {
		// Returns an empty string when no code is stored.
		return preferences.getString(PSW_NUMBER, "");
	}
	
	public void clearLock() {
		// Clears the whole file, not just the PSW_NUMBER entry.
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

}
