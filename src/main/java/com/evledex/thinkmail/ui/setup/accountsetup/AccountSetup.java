/*
 * Contract for setting up a mail account: fill an Account from credentials, save it, then open the
 * account list.
 */
package com.evledex.thinkmail.ui.setup.accountsetup;

import com.evledex.thinkmail.lib.Account;

public interface AccountSetup {
	void initData(Account mAccount);
	void finishAutoSetupDefault();
	boolean finishAutoSetup(Account mAccount, String mEmail, String mPassword);
	void saveAccount(Account mAccount);
	void listAccounts();
}
