/*
 * Contract for fetching an account's mailbox storage figures, which are reported through an
 * IOnInform callback.
 */
package com.evledex.thinkmail.ui.mailsize.interfaces;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;

public interface IMailSizeGetManager {
    public void getMailStorageSize(Context ctx, Account account, IOnInform iOnInform);
}
