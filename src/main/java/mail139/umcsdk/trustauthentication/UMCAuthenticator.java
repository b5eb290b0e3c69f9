/*
 * Account authenticator for the "mail139.umcsdk" account type, backed by AccountStore. addAccount
 * either writes an account directly from the fields in options or, when no name is given, returns
 * an Intent for VerifyActivity. getAuthToken returns the stored ks and ids as a bundle rather than
 * a single token. updateCredentials resolves an alias to an account name, and the remaining
 * operations do nothing.
 */
package mail139.umcsdk.trustauthentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mail139.umcsdk.account.AccountStore;
import mail139.umcsdk.util.ConfigProvider;
import mail139.umcsdk.util.Logger;

public class UMCAuthenticator extends AbstractAccountAuthenticator {
	/**
	 * The same type string IReceiverGetKs uses when it builds the Account it returns.
	 */
	public static final String ARG_ACCOUNT_TYPE = "mail139.umcsdk";
	public static final String ARG_AUTH_TYPE = "arg_auth_type";
	public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
	public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to an umc account";
	public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
	public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to an umc account";
	public static final String ARG_IS_ADDING_NEW_ACCOUNT = "arg_is_adding_new_account";

	private final Context mContext;
	String tag = "UMCAuthenticator";

	/**
	 * Used only as a log prefix, combined with tag.
	 */
	private String TAG = "UdinicAuthenticator";

	public UMCAuthenticator(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) throws NetworkErrorException {
		// options must be non-null. The presence of an account name selects the direct-store path
		// over the interactive one.
		String accountName = options.getString("mail139.umcsdk.account.name");
		Logger.info(tag, TAG + "> addAccount accountName:" + accountName);
		if (accountName != null) {
			String ks = options.getString("mail139.umcsdk.account.ks");
			String alias = options.getString("mail139.umcsdk.account.alias");
			String expireTime = options.getString("mail139.umcsdk.account.ks.expire.time");

			String passId = options.getString("mail139.umcsdk.account.passid");
			String uid = options.getString("mail139.umcsdk.account.uid");
			AccountStore accountStore = AccountStore.getInstance(mContext);
			// Duplicates are rejected: if the alias lookup on accountName finds an account, the
			// result is false and nothing is written.
			Account account = accountStore.findAccountByAlias(accountName);

			final Bundle result = new Bundle();
			if (account != null) {
				result.putBoolean("account_add_result", false);
			} else {
				// The stored account also carries the app key from ConfigProvider. The result flag
				// is whatever AccountStore.addAccount returns.
				result.putBoolean("account_add_result", accountStore.addAccount(accountName, alias, ks, expireTime,
						passId, uid, ConfigProvider.getInstance(mContext).getAppKey()));
			}
			return result;
		} else {
			// Interactive path: returning KEY_INTENT makes AccountManager start VerifyActivity,
			// which receives the response object so it can reply later.
			final Intent intent = new Intent(mContext, VerifyActivity.class);
			intent.putExtra(ARG_ACCOUNT_TYPE, accountType);
			intent.putExtra(ARG_AUTH_TYPE, authTokenType);
			intent.putExtra(ARG_IS_ADDING_NEW_ACCOUNT, true);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			final Bundle bundle = new Bundle();
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
			return bundle;
		}
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
			throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle loginOptions) throws NetworkErrorException {
		Logger.info(tag, TAG + "> getAuthToken");
		final Bundle result = new Bundle();
		// Both token types yield the same data. Any key missing from user data comes back as null
		// in the bundle.
		if (authTokenType.equals(AUTHTOKEN_TYPE_READ_ONLY) || authTokenType.equals(AUTHTOKEN_TYPE_FULL_ACCESS)) {
			AccountManager accountManager = AccountManager.get(mContext);
			String ks = accountManager.getUserData(account, "mail139.umcsdk.account.ks");
			String passId = accountManager.getUserData(account, "mail139.umcsdk.account.passid");
			String uid = accountManager.getUserData(account, "mail139.umcsdk.account.uid");
			String imsi = accountManager.getUserData(account, "mail139.umcsdk.account.imsi");
			String expireTime = accountManager.getUserData(account, "mail139.umcsdk.account.ks.expire.time");
			result.putString("mail139.umcsdk.account.ks", ks);
			result.putString("mail139.umcsdk.account.passid", passId);
			result.putString("mail139.umcsdk.account.uid", uid);
			result.putString("mail139.umcsdk.account.imsi", imsi);
			result.putString("mail139.umcsdk.account.ks.expire.time", expireTime);
		} else {
			// Unknown token types get only KEY_ERROR_MESSAGE, with no account data.
			result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
		}

		return result;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {

		if (AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType)) {
			return AUTHTOKEN_TYPE_FULL_ACCESS_LABEL;
		} else if (AUTHTOKEN_TYPE_READ_ONLY.equals(authTokenType)) {
			return AUTHTOKEN_TYPE_READ_ONLY_LABEL;
		} else {
			// Unknown types fall back to a generated label, for example "x" becomes "x (Label)".
			return authTokenType + " (Label)";
		}
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle loginOptions) throws NetworkErrorException {
		Logger.info(tag, TAG + " updateCredentials");

		// loginOptions must be non-null. The account name in the reply is null when no account has
		// this alias.
		String alias = loginOptions.getString("mail139.umcsdk.account.alias");
		Logger.info(tag, TAG + " alias>" + alias);
		AccountStore accountStore = AccountStore.getInstance(mContext);
		Account updateAccount = accountStore.findAccountByAlias(alias);
		Bundle res = new Bundle();
		if (updateAccount != null) {
			res.putString("mail139.umcsdk.account.name", updateAccount.name);
			Logger.info(tag, TAG + " result>" + res);
		} else {
			res.putString("mail139.umcsdk.account.name", null);
		}
		return res;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
			throws NetworkErrorException {
		final Bundle result = new Bundle();
		// Every feature query answers false.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
