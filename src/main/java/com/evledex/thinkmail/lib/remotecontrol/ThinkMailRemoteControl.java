/*
 * Sends remote-control broadcasts to the mail app and defines the action names, keys and accepted
 * values that go into them. set puts the set action on an intent the caller has already filled
 * with keys and values, then broadcasts it so that only receivers holding the remote-control
 * permission get it. fetchAccounts sends an ordered account request whose final result goes to an
 * AccountReceiver built around the caller's receptor. The answer therefore comes back
 * asynchronously, not as a return value.
 */
package com.evledex.thinkmail.lib.remotecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ThinkMailRemoteControl 
{
	/**
	   * Remote control Actions
	   */
    public static final String THINKMAIL_SET = "com.evledex.thinkmail.RemoteControl.set";
    /**
     * Action used only by fetchAccounts; receivers of this broadcast are expected to answer
     * through the ordered-broadcast result.
     */
    public static final String THINKMAIL_REQUEST_ACCOUNTS = "com.evledex.thinkmail.RemoteControl.requestAccounts";

    /**
     * Permission for remote control
     */
    public static final String THINKMAIL_REMOTE_CONTROL_PERMISSION = "com.evledex.thinkmail.permission.REMOTE_CONTROL";

    /**
     * Supported values
     */
    public static final String THINKMAIL_ALL_ACCOUNTS = "com.evledex.thinkmail.K9RemoteControl.allAccounts";
    public static final String THINKMAIL_ACCOUNT_UUID = "com.evledex.thinkmail.K9RemoteControl.accountUuid";
    public static final String THINKMAIL_ACCOUNT_UUIDS = "com.evledex.thinkmail.K9RemoteControl.accountUuids";
    public static final String THINKMAIL_ACCOUNT_DESCRIPTIONS = "com.evledex.thinkmail.K9RemoteControl.accountDescriptions";
    public static final String THINKMAIL_THEME = "com.evledex.thinkmail.K9RemoteControl.theme";
    public static final String THINKMAIL_POLL_FREQUENCY = "com.evledex.thinkmail.K9RemoteControl.pollFrequency";
    public static final String THINKMAIL_POLL_CLASSES = "com.evledex.thinkmail.K9RemoteControl.pollClasses";
    public static final String THINKMAIL_PUSH_CLASSES = "com.evledex.thinkmail.K9RemoteControl.pushClasses";
    public static final String THINKMAIL_VIBRATE_ENABLED = "com.evledex.thinkmail.K9RemoteControl.vibrateEnabled";
    public static final String THINKMAIL_RING_ENABLED = "com.evledex.thinkmail.K9RemoteControl.ringEnabled";
    public static final String THINKMAIL_NOTIFICATION_ENABLED = "com.evledex.thinkmail.K9RemoteControl.notificationEnabled";
    public static final String THINKMAIL_BACKGROUND_OPERATIONS = "com.evledex.thinkmail.K9RemoteControl.backgroundOperations";
    /**
     * Flags travel as the strings "false" and "true", not as boolean extras.
     */
    public static final String THINKMAIL_DISABLED = "false";
    public static final String THINKMAIL_ENABLED = "true";
    public static final String THINKMAIL_THEME_LIGHT = "LIGHT";
    public static final String THINKMAIL_THEME_DARK = "DARK";
    public static final String THINKMAIL_FOLDERS_ALL = "ALL";
    public static final String THINKMAIL_FOLDERS_FIRST_CLASS = "FIRST_CLASS";
    public static final String THINKMAIL_FOLDERS_FIRST_AND_SECOND_CLASS = "FIRST_AND_SECOND_CLASS";
    public static final String THINKMAIL_FOLDERS_NOT_SECOND_CLASS = "NOT_SECOND_CLASS";
    public static final String THINKMAIL_FOLDERS_NONE = "NONE";
    public static final String THINKMAIL_BACKGROUND_OPERATIONS_ALWAYS = "ALWAYS";
    public static final String THINKMAIL_BACKGROUND_OPERATIONS_NEVER = "NEVER";
    public static final String THINKMAIL_BACKGROUND_OPERATIONS_WHEN_CHECKED = "WHEN_CHECKED";
    public static final String THINKMAIL_BACKGROUND_OPERATIONS_WHEN_CHECKED_AUTO_SYNC = "WHEN_CHECKED_AUTO_SYNC";

    /**
     * Supported poll frequency values.
     */
    public static final String[] K9_POLL_FREQUENCIES = { "-1", "1", "5", "10", "15", "30", "60", "120", "180", "360", "720", "1440" };

    protected static String LOG_TAG= "ThinkMailRemoteControl";
    
    /**
     * Overwrites any action already on the intent, so the caller only needs to add keys and values
     * before calling.
     */
    public static void set(Context context, Intent intent)
    {
        intent.setAction(THINKMAIL_SET);
        // The second argument is a receiver permission, so only receivers that hold the
        // remote-control permission get this broadcast.
        context.sendBroadcast(intent,
                THINKMAIL_REMOTE_CONTROL_PERMISSION);
    }

    /**
     * Returns immediately; the accounts reach the caller later, through the AccountReceiver
     * wrapped around the receptor.
     */
    public static void fetchAccounts(Context context, ThinkMailAccountReceptor receptor)
    {
        Intent intent = new Intent();
        intent.setAction(THINKMAIL_REQUEST_ACCOUNTS);
        AccountReceiver receiver = new AccountReceiver(receptor);
        // With an ordered broadcast, the receiver passed here runs last, after every permitted
        // receiver has had the chance to set result data. The null scheduler runs it on the
        // context's main thread. The result starts as RESULT_OK with no data or extras.
        context.sendOrderedBroadcast(intent,
                THINKMAIL_REMOTE_CONTROL_PERMISSION,
                receiver,
                null,
                Activity.RESULT_OK,
                null,
                null);
    }
}
