/*
 * Builds the phone-check manager: one blocking POST of phone number and password through
 * SuningHttp, run on the caller's thread, with the UTF-8 reply or -1 and the error message passed
 * to the listener.
 */
package com.evledex.thinkmail.lib.suning;

import android.content.Context;

import com.evledex.thinkmail.lib.suning.interfaces.IOnCheckListener;
import com.evledex.thinkmail.lib.suning.interfaces.ISuningCheckManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号校验管理（同步请求）
 */
public class PhoneCheckFactory {

	public static ISuningCheckManager getPhoneCheckManager() {
		return new ISuningCheckManager() {
			@Override
			public void onCheckPhone(Context context, String phoneNum, String password, IOnCheckListener listener) {
				// Null entries are sent as empty values by SuningHttp.post, so a missing password
				// still produces a request.
				Map<String, String> form = new HashMap<String, String>();
				form.put("phoneNum", phoneNum);
				form.put("password", password);
				try {
					SuningHttp.Result r = SuningHttp.post(SuningHttp.url("bill:checkPhone"), form, null);
					listener.onCallbackSuc(new String(r.body, "UTF-8"));
				} catch (Exception e) {
					listener.onCallbackFail(-1, e.getMessage());
				}
			}
		};
	}
}
