/*
 * Builds the activation manager as an anonymous implementation whose two calls each make one
 * blocking POST through SuningHttp and then call the given listener on the caller's own thread.
 * getVerification must come first: it hands back the response's session cookie together with the
 * raw body bytes, and that cookie has to be passed into onActivation so the submitted code goes
 * out in the same session. Every failure, whether a non-200 status or an I/O error, reaches
 * onCallbackFail with code -1 and the exception message.
 */
package com.evledex.thinkmail.lib.suning;

import android.content.Context;

import com.evledex.thinkmail.lib.suning.interfaces.IGetVerificationListener;
import com.evledex.thinkmail.lib.suning.interfaces.IOnActivationListener;
import com.evledex.thinkmail.lib.suning.interfaces.ISuningActivationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 账单激活管理（同步请求，由调用方放在后台线程）
 */
public class ActivationFactory {

	public static ISuningActivationManager getActivationManager() {
		return new ISuningActivationManager() {
			@Override
			public void getVerification(Context context, IGetVerificationListener listener) {
				try {
					// With no form and no cookie, post writes no body and sets no request method,
					// so this request keeps the connection's default method.
					SuningHttp.Result r = SuningHttp.post(SuningHttp.url("bill:getVerifyCode"), null, null);
					listener.onCallbackSuc(r.cookie, r.body);
				} catch (Exception e) {
					listener.onCallbackFail(-1, e.getMessage());
				}
			}

			@Override
			public void onActivation(Context context, String phoneNum, String mailAccount, String mailPwd,
					String code, String cookie, IOnActivationListener listener) {
				Map<String, String> form = new HashMap<String, String>();
				form.put("phoneNum", phoneNum);
				form.put("mailAccount", mailAccount);
				form.put("mailPwd", mailPwd);
				form.put("code", code);
				try {
					SuningHttp.Result r = SuningHttp.post(SuningHttp.url("bill:activate"), form, cookie);
					// The activation reply is decoded as UTF-8 text; the cookie from this second
					// response is not passed on.
					listener.onCallbackSuc(new String(r.body, "UTF-8"));
				} catch (Exception e) {
					listener.onCallbackFail(-1, e.getMessage());
				}
			}
		};
	}
}
