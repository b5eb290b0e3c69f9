/*
 * Holds the setup steps shared by each protocol-specific setup: splitting an address, saving an
 * account and returning to the account list. Subclasses fill in the Account in finishAutoSetup,
 * and saveAccount then persists it and makes it current. A later asynchronous server check adjusts
 * the account and saves it a second time.
 */
package com.evledex.thinkmail.ui.setup.accountsetup.impl;

import android.app.Activity;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.eventbus.AccountChangeEvent;
import com.evledex.thinkmail.ui.eventbus.NetDiskRefreshEvent;
import com.evledex.thinkmail.ui.setup.accountsetup.AccountSetup;

import org.greenrobot.eventbus.EventBus;

public abstract class AccountSetupBase implements AccountSetup {

    protected final Provider provider;
    protected final Activity act;

    public AccountSetupBase(Provider provider, Activity act) {
        this.provider = provider;
        this.act = act;
    }
 
    protected String[] splitEmail(String email) {
        String retParts[] = new String[2];
        String emailParts[] = email.split("@");
        retParts[0] = emailParts.length > 0 ? emailParts[0] : "";
        retParts[1] = emailParts.length > 1 ? emailParts[1] : "";
        return retParts;
    }
    
    /**
     * The first save happens before the server check is issued, so the account exists even if the
     * check fails or never calls back.
     */
    public void saveAccount(final Account mAccount) {
        mAccount.setDescription(mAccount.getEmail());
        mAccount.setAutomaticCheckIntervalMinutes(30);//默认为30分钟
        Preferences prefs = Preferences.getPreferences(act);
        mAccount.save(prefs);
        ThinkMailSDKManager.setServicesEnabled(act);
		// The account is made current before the asynchronous check, so listAccounts can read it
		// right away.
		Preferences mPreferences = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
		mPreferences.setCurrentAccount(mAccount);
		IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication())
				.updateAccountIsOurServer(mAccount, new MessagingListener(){
			@Override
			public void searchAccountOurServerStarted(Account account) {
				super.searchAccountOurServerStarted(account);
			}
			@Override
			public void searchAccountOurServerFailed(Account account) {
				super.searchAccountOurServerFailed(account);
			}
			@Override
			public void searchAccountOurServerSucceed(Account account) {
				// A result of 1 sets the interval to -1 and binds the uid. Any other value
				// restores the 30-minute interval and unbinds it. The account is saved again
				// either way.
				int isOur = mAccount.isOurServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
				if(isOur == 1){//是自己的邮箱
					mAccount.setAutomaticCheckIntervalMinutes(-1);
					LibCommon.bindUid(mAccount);
				}else{
					mAccount.setAutomaticCheckIntervalMinutes(30);//默认为30分钟
					LibCommon.unBindUid(mAccount);
				}
				mAccount.save(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
				super.searchAccountOurServerSucceed(account);
			}
		});
    }

	@Override
    public void listAccounts() {
		AccountChangeEvent taccountChangeEvent=new AccountChangeEvent(1);
		EventBus.getDefault().post(taccountChangeEvent);
		Account currentAccount = Preferences.getPreferences(act).getCurrentAccount();
		EventBus.getDefault().post(new NetDiskRefreshEvent(LibCommon.isHaveNetworkDiskAccount(currentAccount)));
		Accounts.listAccounts(act, true);
        // overridePendingTransition is called right after finish so the exit animation applies to
        // this activity closing.
        act.finish();
        act.overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
    }
}
