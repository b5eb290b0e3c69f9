/*
 * Logs an account out synchronously on the calling thread. It first checks that an account with
 * the same email exists, then deletes the account from Preferences, clears its cloud messages and
 * attachments, cancels its notifications through MessagingController and clears the push
 * registration. It reports the outcome through LogoutListener.
 */
package com.evledex.thinkmail.lib.interfaces;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.interfaces.ResultCode.RESULTCODE_ENUM;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;
import com.evledex.thinkmail.lib.provider.CloudMsgManager;

/**
 * Description: 登出接口定义 <br / >
 */
public class LogoutManage {

	private static final LogoutManage instance = new LogoutManage();

	private LogoutManage() {

	}

	public static final LogoutManage getInstance(Context context) {

		return instance;
	}

	/**
	 * 用户登出
	 * 
	 * @param mAccount
	 *            账号实体
	 * @param listener
	 *            登出结果接口实例
	 */
	public void logout(Context context, Account mAccount,
			LogoutListener listener) {
		// 初始化结果码为成功
		RESULTCODE_ENUM ret =
				RESULTCODE_ENUM.RESULTCODE_SUCCESS;
		Exception exception = null;
		// This is what the listener receives; it is set to null when no account with that email
		// exists, signalling that nothing was removed.
		Account account = mAccount;
		try {
			if (null == context || null == mAccount || null == listener) {
				ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
			} else {
				/*
				 * 判断是否存在这个账号
				 */
				boolean isExist = LibCommon.isExistAccount(context,
						mAccount.getEmail());
				// Existence is judged by email, so a different Account object with the same email
				// still counts as existing.
				if (!isExist) {
					ret = RESULTCODE_ENUM.RESULTCODE_NOT_EXIST;
					account = null;
				} else {
					Preferences pref = Preferences.getPreferences(context);
					pref.deleteAccount(mAccount);

					/*
					 * 清除云端消息和附件
					 */
					if (context != null && mAccount != null) {
						// Cloud cleanup failures are swallowed, so logout still goes on to cancel
						// notifications and clear the registration.
						try {
							CloudMsgManager.getInstance(context)
									.clearAllCloudMsg(mAccount.getUuid());
							CloudAttachManager.getInstance(context)
									.clearAllCloudAttach(mAccount.getUuid());
						} catch (Exception e) {

						}
					}

					MessagingController mController = MessagingController
							.getInstance(ThinkMailSDKManager.instance
									.getApplication());
					mController.notifyAccountCancelAll(context, mAccount);

					// 清除推送注册
					Account.clearRegister(Preferences.getPreferences(context));
				}
			}
		} catch (Exception e) {
			// A failure after deleteAccount still reports EXCEPTION, even though the account is
			// already gone from Preferences.
			ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
			exception = e;
		}
		// 根据 listener 是否为null进行事件回调
		if (null != listener) {
			listener.logoutResult(ret, account, exception);
		}
	};
}
