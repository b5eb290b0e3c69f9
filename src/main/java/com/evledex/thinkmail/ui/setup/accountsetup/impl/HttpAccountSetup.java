/*
 * Sets up an account whose incoming URI is http or https. finishAutoSetup builds the account
 * fields from the provider templates, and initData hands the account to the HTTP settings check.
 */
package com.evledex.thinkmail.ui.setup.accountsetup.impl;

import android.app.Activity;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.ui.setup.AccountHttpSetupCheckSettings;

public class HttpAccountSetup extends AccountSetupBase{

    public HttpAccountSetup(Provider provider, Activity act) {
        super(provider,act);
    }

    @Override
    public boolean finishAutoSetup(Account mAccount, String mEmail, String mPassword) {
        String uriTemplate = provider.incomingUriTemplate.toString();
        String storeUri = uriTemplate + "::::" + mEmail + "::::" + mPassword ;
        mAccount.setEmail(mEmail);
        mAccount.setStoreUri(storeUri);
        // The test runs on the whole combined string, so every https template sets the flag.
        if(storeUri.contains("https://")){
        	mAccount.setIsHttpsLogin(true);
        }
        mAccount.setTransportUri(provider.outgoingUriTemplate.toString());
        mAccount.setFolderDisplayMode(Account.FolderMode.ALL);
        mAccount.setDraftsFolderName(act.getString(R.string.special_mailbox_name_drafts));
        mAccount.setTrashFolderName(act.getString(R.string.special_mailbox_name_trash));
        mAccount.setArchiveFolderName(act.getString(R.string.special_mailbox_name_archive));
        // Hosts ending in ".yahoo.com" get the fixed spam folder "Bulk Mail". Other hosts use the
        // localized spam name.
        if (provider.incomingUriTemplate.getHost().toLowerCase().endsWith(".yahoo.com")) {
        	mAccount.setSpamFolderName("Bulk Mail");  
        } else {
        	mAccount.setSpamFolderName(act.getString(R.string.special_mailbox_name_spam));
        }
        mAccount.setSentFolderName(act.getString(R.string.special_mailbox_name_sent));
        mAccount.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
        return true;
    }

    /**
     * There is nothing to do here for HTTP accounts.
     */
    @Override
    public void finishAutoSetupDefault() {
    }

    @Override
    public void initData(Account mAccount) {
    	AccountHttpSetupCheckSettings.AccountHttpSetupCheckSettings(act, mAccount);
    }
}
