/*
 * Answers two broadcast actions from other apps using the app's Preferences. For an accounts
 * request it fills the ordered broadcast's result extras with parallel uuid and description
 * arrays, which AccountReceiver reads back on the requesting side. For a set request it picks the
 * target accounts, applies each setting that arrived as a string extra, and saves every target
 * account.
 */
package com.evledex.thinkmail.lib.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

/**
 * 接收其它应用经 ThinkMailRemoteControl 发来的请求（需持有 REMOTE_CONTROL 权限）：
 * requestAccounts 把各账户的uuid和描述放进结果附加数据；set 把附带的设置写入指定账户或全部账户
 */
public class RemoteControlReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Preferences prefs = Preferences.getPreferences(context);
        if (ThinkMailRemoteControl.THINKMAIL_REQUEST_ACCOUNTS.equals(intent.getAction()))
        {
            Account[] accounts = prefs.getAccounts();
            String[] uuids = new String[accounts.length];
            String[] descriptions = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++)
            {
                uuids[i] = accounts[i].getUuid();
                descriptions[i] = accounts[i].getDescription();
            }
            // With true the result bundle is created if no earlier receiver set one, so the arrays
            // reach the final receiver; index i of both arrays describes the same account.
            Bundle bundle = getResultExtras(true);
            bundle.putStringArray(ThinkMailRemoteControl.THINKMAIL_ACCOUNT_UUIDS, uuids);
            bundle.putStringArray(ThinkMailRemoteControl.THINKMAIL_ACCOUNT_DESCRIPTIONS, descriptions);
        }
        else if (ThinkMailRemoteControl.THINKMAIL_SET.equals(intent.getAction()))
        {
            boolean allAccounts = intent.getBooleanExtra(ThinkMailRemoteControl.THINKMAIL_ALL_ACCOUNTS, false);
            String uuid = intent.getStringExtra(ThinkMailRemoteControl.THINKMAIL_ACCOUNT_UUID);
            // The all-accounts flag takes precedence over the uuid; a missing or unknown uuid
            // yields an empty array, so the request changes nothing.
            Account[] accounts = allAccounts ? prefs.getAccounts()
                    : (uuid == null || prefs.getAccount(uuid) == null) ? new Account[0]
                    : new Account[] { prefs.getAccount(uuid) };
            String notification = intent.getStringExtra(ThinkMailRemoteControl.THINKMAIL_NOTIFICATION_ENABLED);
            String pollFrequency = intent.getStringExtra(ThinkMailRemoteControl.THINKMAIL_POLL_FREQUENCY);
            String pushClasses = intent.getStringExtra(ThinkMailRemoteControl.THINKMAIL_PUSH_CLASSES);
            for (Account account : accounts)
            {
                // Each setting is applied only when its extra is present; a value parseInt cannot
                // read, or one that is not exactly a FolderMode constant name, throws here.
                if (notification != null)
                {
                    account.setNotifyNewMail(Boolean.parseBoolean(notification));
                }
                if (pollFrequency != null)
                {
                    account.setAutomaticCheckIntervalMinutes(Integer.parseInt(pollFrequency));
                }
                if (pushClasses != null)
                {
                    account.setFolderPushMode(Account.FolderMode.valueOf(pushClasses));
                }
                // The account is saved even when no setting was supplied.
                account.save(prefs);
            }
        }
    }
}
