/*
 * Builds the bill-query manager: getBalance returns at once and does its POST through SuningHttp
 * on a new background thread. The listener then gets the UTF-8 reply text or -1 with the error
 * message.
 */
package com.evledex.thinkmail.lib.suning;

import android.content.Context;

import com.evledex.thinkmail.lib.suning.interfaces.IGetBalanceListener;
import com.evledex.thinkmail.lib.suning.interfaces.ISuningGetBalanceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 账单查询管理：在后台线程请求，结果回调在该线程上
 */
public class BillFactory {

	public static ISuningGetBalanceManager getBalanceManager() {
		return new ISuningGetBalanceManager() {
			@Override
			public void getBalance(Context context, final String month, final String email, final String sid,
					final IGetBalanceListener listener) {
				// A fresh thread is started per call with no pooling or cancel, and both callbacks
				// run on that worker thread, so UI code must post results back to the main thread
				// itself.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> form = new HashMap<String, String>();
						form.put("month", month);
						form.put("email", email);
						try {
							// The sid goes into the query string after the func parameter, while
							// month and email travel in the form body.
							SuningHttp.Result r = SuningHttp.post(SuningHttp.url("bill:getBalance") + "&sid=" + sid, form, null);
							listener.onCallbackSuc(new String(r.body, "UTF-8"));
						} catch (Exception e) {
							listener.onCallbackFail(-1, e.getMessage());
						}
					}
				}).start();
			}
		};
	}
}
