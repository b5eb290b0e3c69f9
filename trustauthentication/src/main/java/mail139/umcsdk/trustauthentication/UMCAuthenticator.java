/*
 * Connects this app's accounts of type ARG_ACCOUNT_TYPE to the Android account framework, and
 * AccountManager reaches it through the binder that UMCAuthenticatorService returns. addAccount
 * stores a new account through AccountStore when options carry a name; otherwise it returns an
 * intent for VerifyActivity. getAuthToken gathers the values kept as the account's user data into
 * one Bundle, and updateCredentials works as a lookup that returns a stored account's name. The
 * key strings read from options, written to results and read from user data are the contract with
 * callers, so renaming any of them changes what callers see.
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

import mail139.umcsdk.util.ConfigProvider;
import mail139.umcsdk.util.Logger;
import mail139.umcsdk.account.AccountStore;

/**
 * 围绕可信链接Account建立权限中心。
 * 负责添加可信链接Account并返回其中保存的验证信息
 */
public class UMCAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Passed to Logger as the log tag, while TAG below is prefixed to each message, so every log
     * line carries both strings.
     */
    String tag = "UMCAuthenticator";
    //可信链接的账户类型
    public static final String ARG_ACCOUNT_TYPE = "mail139.umcsdk";
    /**
     * Intent extra keys under which addAccount passes the account type, the token type and the
     * adding flag to VerifyActivity.
     */
    public static final String ARG_AUTH_TYPE = "arg_auth_type";
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "arg_is_adding_new_account";
    //权限名称
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    /**
     * getAuthToken accepts only these two token types and answers any other type with an error
     * bundle.
     */
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    //权限描述标签
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL =
            "Full access to an umc account";
    /**
     * Labels that getAuthTokenLabel returns for the two known token types.
     */
    public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL =
            "Read only access to an umc account";
    //Context
    private final Context mContext;
    private String TAG = "UdinicAuthenticator";

    public UMCAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * 账户名不为空时直接添加账户，否则跳转到VerifyActivity
     *
     * @param response      设置AccountManagerService的验证结果
     * @param accountType   账户类型
     * @param authTokenType 验证类型
     * @param options       账户信息
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        // The name key decides the path: a present name adds the account directly, and a missing
        // key yields null and returns an intent instead.
        String accountName = options.getString("mail139.umcsdk.account.name");
        Logger.d(tag, TAG + "> addAccount accountName:" + accountName);
        //如果账户名不为空，直接将用户信息添加到AccountManager中
        if(accountName != null){
            String ks = options.getString("mail139.umcsdk.account.ks");
            String alias = options.getString("mail139.umcsdk.account.alias");
            String ksExpireTime = options.getString("mail139.umcsdk.account.ks.expire.time");
            String passId = options.getString("mail139.umcsdk.account.passid");
            String uId = options.getString("mail139.umcsdk.account.uid");

            AccountStore accountStore = AccountStore.getInstance(mContext);
            //检查账户是否已存在
            Account umcAccount = accountStore
                    .findAccount(accountName);
            Bundle result = new Bundle();
            // A name that AccountStore already knows is not overwritten, and the result only
            // reports false under account_add_result.
            if (umcAccount!=null) {
                result.putBoolean("account_add_result", false);
            } else{
                // The value from ConfigProvider's getImsi is stored next to the caller's fields,
                // and AccountStore's boolean is passed back unchanged.
                boolean addAcountResult = accountStore.addAccount(accountName,alias,ks,ksExpireTime,passId,uId,ConfigProvider.getInstance(mContext).getImsi());
                result.putBoolean("account_add_result", addAcountResult);
            }

            // The result holds only the add flag, not KEY_ACCOUNT_NAME or KEY_ACCOUNT_TYPE.
            return result;
        } else{
            Intent intent = new Intent(mContext, VerifyActivity.class);
            intent.putExtra(ARG_ACCOUNT_TYPE, accountType);
            intent.putExtra(ARG_AUTH_TYPE, authTokenType);
            intent.putExtra(ARG_IS_ADDING_NEW_ACCOUNT, true);
            // The response is forwarded so the AccountAuthenticatorActivity can report the outcome
            // back to AccountManager.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

            final Bundle retVal = new Bundle();
            // A result holding KEY_INTENT tells AccountManager to launch VerifyActivity rather
            // than treat the request as finished.
            retVal.putParcelable(AccountManager.KEY_INTENT, intent);

            return retVal;
        }
    }
    /**
     * 返回账户中保存的验证信息
     *
     * @param response      设置AccountManagerService验证结果
     * @param account       可信链接的账户
     * @param authTokenType 验证类型
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               final Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        Logger.d(tag, TAG + "> getAuthToken");
        final Bundle result = new Bundle();
        // The comparison is exact and case-sensitive: "Read only" passes but "read only" fails,
        // and a failure returns only KEY_ERROR_MESSAGE with no stored values.
        if (!authTokenType.equals(AUTHTOKEN_TYPE_READ_ONLY)
                && !authTokenType.equals(AUTHTOKEN_TYPE_FULL_ACCESS)) {
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }
        AccountManager am = AccountManager.get(mContext);
        // Each value is read from the account's user data, and a key that was never set comes back
        // null and is copied into the result as null. No token is generated and KEY_AUTHTOKEN is
        // never set, so both token types return the same fields.
        String ks = am.getUserData(account, "mail139.umcsdk.account.ks");
        String passId = am.getUserData(account, "mail139.umcsdk.account.passid");
        String uid = am.getUserData(account, "mail139.umcsdk.account.uid");
        String imsi = am.getUserData(account, "mail139.umcsdk.account.imsi");
        String ksExpireTime = am.getUserData(account, "mail139.umcsdk.account.ks.expire.time");


        result.putString("mail139.umcsdk.account.ks",ks);
        result.putString("mail139.umcsdk.account.passid",passId);
        result.putString("mail139.umcsdk.account.uid", uid);
        result.putString("mail139.umcsdk.account.imsi", imsi);
        result.putString("mail139.umcsdk.account.ks.expire.time", ksExpireTime);
        return result;
    }


    /**
     * 获取权限的界面读取标签
     *
     * @param authTokenType 权限名称
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Unknown types fall through to the type plus " (Label)": "Sync" gives "Sync (Label)", and
        // null gives "null (Label)".
        if (AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType))
            return AUTHTOKEN_TYPE_FULL_ACCESS_LABEL;
        else if (AUTHTOKEN_TYPE_READ_ONLY.equals(authTokenType))
            return AUTHTOKEN_TYPE_READ_ONLY_LABEL;
        else
            return authTokenType + " (Label)";
    }


    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) throws NetworkErrorException {
        final Bundle result = new Bundle();
        // Every feature query answers false, whatever features are asked about.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        Logger.d(tag, TAG + " updateCredentials");
        // The alias taken from options is the value passed to AccountStore.findAccount.
        String alias = options.getString("mail139.umcsdk.account.alias");
        Logger.d(tag, TAG + " alias>" + alias);

        AccountStore accountStore = AccountStore.getInstance(mContext);
        Account umcAccount = accountStore.findAccount(alias);
        Bundle result = new Bundle();
        if(umcAccount != null){
            result.putString("mail139.umcsdk.account.name", umcAccount.name);
            Logger.d(tag, TAG + " result>" + result);
            return result;
        } else{
            // With no match the name key is still put, with a null value, so callers find the same
            // key in both cases.
            result.putString("mail139.umcsdk.account.name", null);
            return result;
        }

    }
}
