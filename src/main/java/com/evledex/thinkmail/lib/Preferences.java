/*
 * Process-wide account registry kept in one SharedPreferences file. The stored uuid list is read
 * lazily into a lookup map and an ordered list, and each getter fills them on first use. One
 * account created by newAccount but not yet saved is held apart until accountSaved takes it in.
 * Current, default and selected accounts are stored as uuids. Each falls back along the chain from
 * select to current, then to default, then to the first account. All public methods synchronize on
 * the single instance.
 */
package com.evledex.thinkmail.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 账户列表：账户保存在SharedPreferences中，"accountUuids"为按顺序排列的uuid，
 * 另记录当前账户、默认账户和选中账户。
 */
public class Preferences {

    private static final String PREFERENCES_NAME = "ThinkMailAccounts";
    private static final String KEY_ACCOUNT_UUIDS = "accountUuids";
    private static final String KEY_CURRENT_ACCOUNT = "currentAccount";
    private static final String KEY_DEFAULT_ACCOUNT = "defaultAccountUuid";
    private static final String KEY_SELECT_ACCOUNT = "selectAccount";

    private static Preferences preferences;

    private final Context mContext;
    private final SharedPreferences mStorage;
    private Map<String, Account> accounts = null;
    private List<Account> accountsInOrder = null;
    private Account newAccount;

    /**
     * The cache is tied to the application context. A call with a different application context
     * replaces the instance, and the accounts it had loaded are dropped.
     */
    public static synchronized Preferences getPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        if (preferences == null || preferences.mContext != appContext) {
            preferences = new Preferences(appContext);
        }
        return preferences;
    }

    private Preferences(Context context) {
        mContext = context;
        mStorage = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return mStorage;
    }

    public synchronized void loadAccounts() {
        // Builds new collections on every call, so Account objects handed out before a reload are
        // no longer the ones held here. List order comes from accountsInOrder, and the map is used
        // for lookup.
        accounts = new LinkedHashMap<String, Account>();
        accountsInOrder = new ArrayList<Account>();
        for (String uuid : Account.splitUuids(mStorage.getString(KEY_ACCOUNT_UUIDS, ""))) {
            Account account = new Account(this, uuid);
            accounts.put(uuid, account);
            accountsInOrder.add(account);
        }
        // Once the pending account appears in the stored list, the side slot is cleared, so
        // getAccount returns the loaded copy.
        if (newAccount != null && accounts.containsKey(newAccount.getUuid())) {
            newAccount = null;
        }
    }

    /**
     * 返回所有已保存的账户（按列表顺序），不含新建而未保存的账户
     */
    public synchronized Account[] getAccounts() {
        if (accounts == null) {
            loadAccounts();
        }
        // Returns a new array, so changing it does not change the registry.
        return accountsInOrder.toArray(new Account[accountsInOrder.size()]);
    }

    /**
     * 可用账户：收信地址已设置的账户
     */
    public synchronized List<Account> getAvailableAccounts() {
        List<Account> retval = new ArrayList<Account>();
        for (Account account : getAccounts()) {
            if (account.getStoreUri() != null) {
                retval.add(account);
            }
        }
        return retval;
    }

    public synchronized Account getAccount(String uuid) {
        if (accounts == null) {
            loadAccounts();
        }
        if (uuid == null) {
            return null;
        }
        Account account = accounts.get(uuid);
        // The unsaved account is returned only when no stored account has that uuid.
        if (account == null && newAccount != null && uuid.equals(newAccount.getUuid())) {
            return newAccount;
        }
        return account;
    }

    public synchronized Account getAccountByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account account : getAccounts()) {
            if (email.equalsIgnoreCase(account.getEmail())) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account newAccount() {
        newAccount = new Account(mContext);
        return newAccount;
    }

    /**
     * Account.save之后调用：把账户放进列表
     */
    synchronized void accountSaved(Account account) {
        if (accounts == null) {
            loadAccounts();
        }
        // A uuid already present keeps its original object and position. Only a first save appends
        // the account to the end of the order.
        if (!accounts.containsKey(account.getUuid())) {
            accounts.put(account.getUuid(), account);
            accountsInOrder.add(account);
        }
        if (newAccount == account) {
            newAccount = null;
        }
    }

    public synchronized void deleteAccount(Account account) {
        if (accounts == null) {
            loadAccounts();
        }
        accounts.remove(account.getUuid());
        accountsInOrder.remove(account);
        // The account is removed from memory first and then clears its own stored data. After
        // that, any current, default or selected pointer naming this uuid is removed in one
        // commit, so the getters fall back to the next account in the chain.
        account.delete(this);
        SharedPreferences.Editor editor = mStorage.edit();
        for (String key : new String[]{KEY_CURRENT_ACCOUNT, KEY_DEFAULT_ACCOUNT, KEY_SELECT_ACCOUNT}) {
            if (account.getUuid().equals(mStorage.getString(key, null))) {
                editor.remove(key);
            }
        }
        editor.commit();
        if (newAccount == account) {
            newAccount = null;
        }
    }

    private Account getStoredAccount(String key) {
        // A stored uuid that matches no account yields null, which triggers the caller's fallback.
        return getAccount(mStorage.getString(key, null));
    }

    private void storeAccount(String key, Account account) {
        // Putting a null value removes the key, so storing a null account clears the pointer.
        mStorage.edit().putString(key, account == null ? null : account.getUuid()).commit();
    }

    /**
     * 默认账户：设置过的默认账户，否则列表中的第一个账户
     */
    public synchronized Account getDefaultAccount() {
        Account defaultAccount = getStoredAccount(KEY_DEFAULT_ACCOUNT);
        if (defaultAccount == null) {
            Account[] all = getAccounts();
            if (all.length > 0) {
                defaultAccount = all[0];
                // Saves the fallback so later calls return the same account. With no accounts
                // nothing is written and null is returned.
                setDefaultAccount(defaultAccount);
            }
        }
        return defaultAccount;
    }

    public synchronized void setDefaultAccount(Account account) {
        storeAccount(KEY_DEFAULT_ACCOUNT, account);
    }

    /**
     * 当前账户：设置过的当前账户，否则默认账户
     */
    public synchronized Account getCurrentAccount() {
        Account current = getStoredAccount(KEY_CURRENT_ACCOUNT);
        if (current == null) {
            current = getDefaultAccount();
        }
        return current;
    }

    public synchronized void setCurrentAccount(Account account) {
        storeAccount(KEY_CURRENT_ACCOUNT, account);
    }

    /**
     * 选中账户：设置过的选中账户，否则当前账户
     */
    public synchronized Account getSelectAccount() {
        Account select = getStoredAccount(KEY_SELECT_ACCOUNT);
        if (select == null) {
            select = getCurrentAccount();
        }
        return select;
    }

    public synchronized void setSelectAccount(Account account) {
        storeAccount(KEY_SELECT_ACCOUNT, account);
    }
}
