/*
 * Wraps the system AccountManager for one account type, keyed by account name. Accounts can be
 * created directly with addAccountExplicitly, which stores every field as user data, or through
 * AccountManager.addAccount, which passes the fields as options to the type's authenticator and
 * leaves out the IMSI. Lookups scan every account of the type, so each name-based method resolves
 * the name with findAccount first and does nothing when it is absent.
 */
package mail139.umcsdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.os.Bundle;

/**
 * 可信链接账户（类型 mail139.umcsdk）在系统 AccountManager 中的存取。
 * 账户名为手机号，ks、passid、uid、imsi、ks过期时间和别名存为账户的 user data。
 */
public class AccountStore {
	public static final String ACCOUNT_TYPE = "mail139.umcsdk";
	public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
	public static final String KEY_NAME = "mail139.umcsdk.account.name";
	public static final String KEY_ALIAS = "mail139.umcsdk.account.alias";
	public static final String KEY_KS = "mail139.umcsdk.account.ks";
	public static final String KEY_KS_EXPIRE_TIME = "mail139.umcsdk.account.ks.expire.time";
	public static final String KEY_PASSID = "mail139.umcsdk.account.passid";
	public static final String KEY_UID = "mail139.umcsdk.account.uid";
	public static final String KEY_IMSI = "mail139.umcsdk.account.imsi";

	/**
	 * Shared instance bound to the application context; a different context replaces it.
	 */
	private static AccountStore instance;
	private final Context mContext;
	private final AccountManager mAccountManager;

	private AccountStore(Context context) {
		mContext = context;
		mAccountManager = AccountManager.get(context);
	}

	public static synchronized AccountStore getInstance(Context context) {
		// Falls back to the given context when getApplicationContext returns null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.mContext != app) {
			instance = new AccountStore(app);
		}
		return instance;
	}

	/** 按账户名（手机号）查找，没有时返回null */
	public Account findAccount(String name) {
		if (name == null) {
			return null;
		}
		for (Account account : mAccountManager.getAccountsByType(ACCOUNT_TYPE)) {
			if (name.equals(account.name)) {
				return account;
			}
		}
		return null;
	}

	/** 直接在 AccountManager 中建立账户并写入验证信息（由 UMCAuthenticator 调用） */
	public boolean addAccount(String name, String alias, String ks, String ksExpireTime, String passId, String uid,
			String imsi) {
		Bundle userData = new Bundle();
		userData.putString(KEY_ALIAS, alias);
		userData.putString(KEY_KS, ks);
		userData.putString(KEY_KS_EXPIRE_TIME, ksExpireTime);
		userData.putString(KEY_PASSID, passId);
		userData.putString(KEY_UID, uid);
		userData.putString(KEY_IMSI, imsi);
		// Returns false when AccountManager refuses, for example when an account with this name
		// and type already exists. No password is set.
		return mAccountManager.addAccountExplicitly(new Account(name, ACCOUNT_TYPE), null, userData);
	}

	/**
	 * 经 AccountManager 请求本类型的认证器（UMCAuthenticator）添加账户；
	 * callback 的结果中 "account_add_result" 表示是否添加成功。
	 */
	public void addAccountAsync(String name, String alias, String ks, String ksExpireTime, String passId, String uid,
			AccountManagerCallback<Bundle> callback) {
		Bundle options = new Bundle();
		options.putString(KEY_NAME, name);
		options.putString(KEY_ALIAS, alias);
		options.putString(KEY_KS, ks);
		options.putString(KEY_KS_EXPIRE_TIME, ksExpireTime);
		options.putString(KEY_PASSID, passId);
		options.putString(KEY_UID, uid);
		// With no activity passed, any screen the authenticator asks for comes back as an intent
		// in the callback's bundle instead of being started; with no handler, the callback runs on
		// the main thread.
		mAccountManager.addAccount(ACCOUNT_TYPE, AUTHTOKEN_TYPE_FULL_ACCESS, null, options, null, callback, null);
	}

	/** 删除账户；账户不存在时什么也不做，也不回调 */
	public void removeAccount(String name, AccountManagerCallback<Boolean> callback) {
		Account account = findAccount(name);
		if (account != null) {
			// Removal is asynchronous; callback may be null, as logOut passes it.
			mAccountManager.removeAccount(account, callback, null);
		}
	}

	/**
	 * Replaces the account's stored password; unknown names are ignored.
	 */
	public void updatePassword(String name, String password) {
		Account account = findAccount(name);
		if (account != null) {
			mAccountManager.setPassword(account, password);
		}
	}

	/** 读取账户的一项验证信息 */
	public String getUserData(Account account, String key) {
		return mAccountManager.getUserData(account, key);
	}
}
