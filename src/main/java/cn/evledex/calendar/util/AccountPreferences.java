/*
 * Stores CalAccount objects as JSON strings in one private SharedPreferences file, keyed by
 * strings the caller supplies. Every caller shares one lazily created instance. Its save, remove
 * and read methods are synchronized on that instance, so they don't interleave with each other.
 */
package cn.evledex.calendar.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.calendar.data.CalAccount;
import cn.evledex.library.util.StringUtil;

/**
 * <p>Title: 账户保存类 </p>
 * <p>Description: 提供账户保存相关操作的类   </p>
 */
public class AccountPreferences {

    /**
     * Name of the single private preferences file that holds every saved account.
     */
    private static final String PREFERENCES_FILE = "caledansdk_account";

    private SharedPreferences mSharedPreferences;

    private static AccountPreferences mInstance;

    private AccountPreferences(Context context) {

        this.mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation: only the context from the first call opens the preferences file,
     * and later calls return the same instance whatever ctx they pass.
     */
    public static AccountPreferences getInstance(Context ctx) {


        if (mInstance == null) {
            synchronized (AccountPreferences.class) {
                if (mInstance == null) {
                    mInstance = new AccountPreferences(ctx);
                }
            }
        }

        return mInstance;
    }


    /**
     * 保存账户信息
     *
     * @param key
     * @param account
     * @return
     */
    public synchronized boolean putCalAccount(String key , CalAccount account) {

        // A null or empty key or a null account is rejected with false before anything is written.
        if (StringUtil.isNullOrEmpty(key) || null == account){
            return false;
        }

        String accountJsonStr = account.toJson();

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, accountJsonStr);

        // commit writes synchronously and returns whether the write succeeded; saving under an
        // existing key replaces the earlier account.
        return editor.commit();
    }

    /**
     * 移除账户信息
     *
     * @param key
     * @return
     */
    public synchronized boolean removeCalAccount(String key) {

        // Same key rule as putCalAccount: an empty key returns false and leaves the file
        // untouched.
        if (StringUtil.isNullOrEmpty(key) ){
            return false;
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(key);

        return editor.commit();
    }

    public synchronized CalAccount getCalAccount(String key) {

        // An empty key yields a new default CalAccount rather than a lookup.
        if (StringUtil.isNullOrEmpty(key) ){
            return new CalAccount();
        }

        // An absent key hands an empty string to fromJson, so a missing entry and an empty stored
        // value are parsed the same way.
        String jsonStr = mSharedPreferences.getString(key, "");
        CalAccount mcAccount = CalAccount.fromJson(jsonStr);

        return mcAccount;
    }
}
