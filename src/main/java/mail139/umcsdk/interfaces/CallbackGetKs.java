/*
 * Login continues only when success is true and the account is not null; any other combination is
 * treated as a failure.
 */
package mail139.umcsdk.interfaces;

import android.accounts.Account;

/**
 * 获取并保存ks的结果，成功时带回保存ks的系统账户
 */
public interface CallbackGetKs {
	void onCallback(boolean success, String errorCode, String desc, Account account);
}
