/*
 * Two-step activation: fetch the verification image and its session cookie, then submit phone,
 * mail account, password, typed code and that same cookie.
 */
package com.evledex.thinkmail.lib.suning.interfaces;

import android.content.Context;

/**
 * 账单激活：取验证码图片，提交激活
 */
public interface ISuningActivationManager {
	void getVerification(Context context, IGetVerificationListener listener);

	void onActivation(Context context, String phoneNum, String mailAccount, String mailPwd, String code,
			String cookie, IOnActivationListener listener);
}
