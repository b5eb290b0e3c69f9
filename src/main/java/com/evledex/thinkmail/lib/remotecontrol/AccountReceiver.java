/*
 * Receives the result extras of an ordered accounts-request broadcast and passes two parallel
 * arrays, uuids and descriptions, to the receptor, which decides what to do with them.
 */
package com.evledex.thinkmail.lib.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 账户列表请求（fetchAccounts）的最终结果接收者：从结果附加数据中取出各账户的uuid和描述交给receptor
 */
class AccountReceiver extends BroadcastReceiver
{
    private final ThinkMailAccountReceptor receptor;

    protected AccountReceiver(ThinkMailAccountReceptor nReceptor)
    {
        receptor = nReceptor;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (ThinkMailRemoteControl.THINKMAIL_REQUEST_ACCOUNTS.equals(intent.getAction()))
        {
            // With false no bundle is created, so when no responder set result extras the receptor
            // is never called.
            Bundle bundle = getResultExtras(false);
            if (bundle == null)
            {
                return;
            }
            String[] accountUuids = bundle.getStringArray(ThinkMailRemoteControl.THINKMAIL_ACCOUNT_UUIDS);
            String[] accountDescriptions = bundle.getStringArray(ThinkMailRemoteControl.THINKMAIL_ACCOUNT_DESCRIPTIONS);
            // Either array is null if the responder did not put it.
            receptor.accounts(accountUuids, accountDescriptions);
        }
    }
}
