/*
 * On each screen unlock (ACTION_USER_PRESENT), logs the current account in again in the
 * background, at most once per five minutes. The static lastTime holds the time of the last
 * accepted unlock and is compared across all receiver instances. Each login runs on one shared
 * single-thread executor. It first sends a LoginRequest with "0", and the listener may send one
 * follow-up with "2". Responses and errors are only logged.
 */
package com.evledex.thinkmail.ui.recerver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ScreenUnlockReceiver 用于监听屏幕解锁 <br>
 * 
 * 
 */
public class ScreenUnlockReceiver extends BroadcastReceiver {

	private static String TAG = "ScreenUnlockReceiver";
	/**
	 * This is static, so the five-minute window is shared by every receiver instance. Its start
	 * value of 0 lets the first unlock through.
	 */
	private static long lastTime = 0L;
	/**
	 * A single thread runs queued login attempts one after another.
	 */
	private static ExecutorService executors = Executors.newSingleThreadExecutor();
	/**
	 * Calendar.getInstance stores the time at which it is called. nowTime is read from this field,
	 * so it is the time this receiver object was created.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		// A null or empty action is ignored, and so is any action other than ACTION_USER_PRESENT.
		if (!TextUtils.isEmpty(action)) {
			if (action.equals(Intent.ACTION_USER_PRESENT)) {
				LogUtil.i(TAG, action);
				long nowTime = calendar.getTimeInMillis();
                // 5 * 60 * 1000 = 300000 ms. With lastTime 0 the first check passes. After that, a
                // gap of 300000 ms or less is skipped.
                if(nowTime - lastTime > 5 * 60 * 1000) {
                    LogUtil.i(TAG, "try request login");					
                    executors.execute(new Runnable() {
                        @Override
                        public void run() {
                            requestApplicationLogin(context);
                        }
                    });
					
                    // lastTime is updated as soon as the task is queued, not when login ends, so
                    // the window counts even if the login fails.
                    lastTime = nowTime;
                } else {
                    LogUtil.i(TAG, "request not 5 min");
                } 
			}
		}
	}

	/**
	 * 重新登录
	 * 
	 * @param mContext
	 */
	private void requestApplicationLogin(final Context mContext) {
		// Exceptions thrown while reading the account or building and queueing a request are
		// caught and printed here.
		try {
			final Account account = Preferences.getPreferences(mContext)
					.getCurrentAccount();
			// 若当前账号为空，不发起请求
			if (account != null) {
				// 请求登录，如果需要验证码则再次发起登录请求
				LoginRequestListener listenerTemp = new LoginRequestListener() {
					private boolean retried = false;

					@Override
					public void onLoginResponse(HashMap<String, String> ret) {
						LogUtil.i(TAG, "onLoginResponse"
								+ ret.get("error_code"));
						// Only the verify-code error triggers a second LoginRequest with "2". It
						// reuses this listener, and a repeated code is not retried again.
						if (!retried && ret.containsKey("error_code")
								&& "FA_SP_NEED_VERIFY_CODE"
										.equals(ret.get("error_code"))) {
							retried = true;
							LoginRequest loginRequest = new LoginRequest(
									mContext, account, this,
									"2");
							loginRequest.setTag("login request");
							VolleyConnectManager
									.addRequest(loginRequest, "login request");
						}
					}

					@Override
					public void onLoginErrorResponse(VolleyError error) {
						// Network errors are only logged, and no retry is made.
						LogUtil.i(TAG, "onLoginErrorResponse"
								+ error.getMessage());
					}

					@Override
					public void onLoginSpNeedVerifyCode() {
						LogUtil.i(TAG, "onLoginSpNeedVerifyCode");
					}
				};
				// The first attempt passes "0". Only the response handler above sends the "2"
				// variant.
				LoginRequest loginApplicationRequest = new LoginRequest(
						mContext, account, listenerTemp,
						"0");
				VolleyConnectManager.addRequest(loginApplicationRequest,
						"application login request");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
