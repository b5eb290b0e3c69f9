/*
 * Checks a phone number and password against the bill service, reporting through IOnCheckListener.
 */
package com.evledex.thinkmail.lib.suning.interfaces;

import android.content.Context;

/**
 * 手机号与密码校验
 */
public interface ISuningCheckManager {
	void onCheckPhone(Context context, String phoneNum, String password, IOnCheckListener listener);
}
