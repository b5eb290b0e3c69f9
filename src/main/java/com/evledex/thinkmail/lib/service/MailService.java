/*
 * Drives mail checks from intents. An alarm intent checks all polling accounts and plans the next
 * alarm, a push intent checks at once, reset only re-plans, and cancel removes the alarm. The
 * alarm fires once, so the chain of checks continues only because each alarm-triggered run calls
 * reschedule again. The service's own SharedPreferences keep when the last check pass ran, which
 * reschedule uses to place the next alarm, and when the device was last checked.
 */
package com.evledex.thinkmail.lib.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.manager.DeviceManagerControl;

/**
 * Checks mail in the background: every account whose check interval is above zero has its inbox
 * synchronized at that interval (an alarm brings the service back for the next check).
 * actionReset re-plans the alarm after an account or its interval changed. It also starts the
 * device check again once the last one (saveLastCheckDevice) is older than
 * DeviceManagerControl.CHECK_DEVICE_PERIOD.
 */
public class MailService extends CoreService {

    private static final String TAG = "MailService";
    private static final String ACTION_CHECK_MAIL = "com.evledex.thinkmail.intent.action.MAIL_SERVICE_WAKEUP";
    private static final String ACTION_RESET = "com.evledex.thinkmail.intent.action.MAIL_SERVICE_RESET";
    private static final String ACTION_CANCEL = "com.evledex.thinkmail.intent.action.MAIL_SERVICE_CANCEL";
    private static final String ACTION_PUSH_CHECK = "com.evledex.thinkmail.intent.action.MAIL_SERVICE_PUSH";
    private static final String EXTRA_EMAIL = "email";

    private static final String PREFS = "MailService";
    private static final String KEY_LAST_CHECK_END = "lastCheckEnd";
    private static final String KEY_LAST_CHECK_DEVICE = "lastCheckDevice";

    /**
     * Starts the service with a wake lock so the device stays awake until the new alarm is set.
     */
    public static void actionReset(Context context, Integer wakeLockId) {
        Intent i = new Intent();
        i.setClass(context, MailService.class);
        i.setAction(ACTION_RESET);
        addWakeLock(context, i);
        context.startService(i);
    }

    /**
     * Checks the inbox of the account with this address now (every account when null), whatever
     * its interval: push accounts (interval -1) are checked this way when the server signals mail.
     */
    public static void actionCheckMail(Context context, String email) {
        Intent i = new Intent();
        i.setClass(context, MailService.class);
        i.setAction(ACTION_PUSH_CHECK);
        i.putExtra(EXTRA_EMAIL, email);
        addWakeLock(context, i);
        context.startService(i);
    }

    /**
     * Unlike the other actions, this one takes no wake lock.
     */
    public static void actionCancel(Context context) {
        Intent i = new Intent();
        i.setClass(context, MailService.class);
        i.setAction(ACTION_CANCEL);
        context.startService(i);
    }

    /**
     * Remembers when the device registration was last checked.
     */
    public static void saveLastCheckDevice(Context context) {
        // commit writes synchronously, so the stored time is in place when this returns.
        prefs(context).edit().putLong(KEY_LAST_CHECK_DEVICE, System.currentTimeMillis()).commit();
    }

    public static long getLastCheckDevice(Context context) {
        // Returns 0 when nothing was saved, which makes the elapsed time computed in startService
        // equal the full current time.
        return prefs(context).getLong(KEY_LAST_CHECK_DEVICE, 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public int startService(Intent intent, int startId) {
        String action = intent.getAction();
        if (ACTION_CHECK_MAIL.equals(action)) {
            checkMail(null, false);
            // Only the alarm-triggered check re-plans; a push check leaves the existing alarm in
            // place.
            reschedule();
        } else if (ACTION_PUSH_CHECK.equals(action)) {
            checkMail(intent.getStringExtra(EXTRA_EMAIL), true);
        } else if (ACTION_RESET.equals(action)) {
            reschedule();
        } else if (ACTION_CANCEL.equals(action)) {
            cancel();
        }
        // Runs after every action, so any wakeup can restart the device check once the saved time
        // is older than the period and a current account exists.
        if (System.currentTimeMillis() - getLastCheckDevice(this) > DeviceManagerControl.CHECK_DEVICE_PERIOD
                && Preferences.getPreferences(this).getCurrentAccount() != null) {
            CheckDeviceService.startService(this);
        }
        return START_NOT_STICKY;
    }

    /**
     * Starts an inbox synchronization for every polling account, or for the pushed one(s).
     */
    private void checkMail(String email, boolean push) {
        long now = System.currentTimeMillis();
        for (Account account : Preferences.getPreferences(this).getAvailableAccounts()) {
            int interval = account.getAutomaticCheckIntervalMinutes();
            // In push mode a non-null address selects accounts by case-insensitive email match and
            // ignores the interval, while a null address checks every available account. In
            // polling mode, accounts with an interval of 0 or less are skipped.
            if (push ? email != null && !email.equalsIgnoreCase(account.getEmail()) : interval <= 0) {
                continue;
            }
            IMessagingController controller = IMessagingControllerFactory.create(account, getApplication());
            if (controller == null) {
                continue;
            }
            // A failure in one account is logged and does not stop the others.
            try {
                controller.synchronizeMailbox(account, account.getInboxFolderName(), null, null);
            } catch (Exception e) {
                Log.e(TAG, "check mail failed for " + account.getEmail(), e);
            }
        }
        // Stores the time taken before the loop, so the next alarm is measured from the start of
        // this pass.
        prefs(this).edit().putLong(KEY_LAST_CHECK_END, now).commit();
    }

    /**
     * Plans the next check at the shortest interval of all accounts, or none if no account polls.
     */
    private void reschedule() {
        int shortest = -1;
        for (Account account : Preferences.getPreferences(this).getAvailableAccounts()) {
            int interval = account.getAutomaticCheckIntervalMinutes();
            // Keeps the smallest positive interval; -1 means none has been seen yet.
            if (interval > 0 && (shortest < 0 || interval < shortest)) {
                shortest = interval;
            }
        }
        if (shortest < 0) {
            cancel();
            return;
        }
        // Example: intervals 15, 5 and -1 give shortest = 5 and delay = 300000 ms. If the last
        // pass was 2 minutes ago the alarm fires in 3 minutes; if it was 10 minutes ago, max()
        // makes it fire now.
        long delay = shortest * 60L * 1000L;
        long lastCheck = prefs(this).getLong(KEY_LAST_CHECK_END, 0);
        long next = Math.max(System.currentTimeMillis(), lastCheck + delay);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, next, checkMailIntent());
    }

    private void cancel() {
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(checkMailIntent());
    }

    private PendingIntent checkMailIntent() {
        Intent i = new Intent(this, MailService.class);
        i.setAction(ACTION_CHECK_MAIL);
        // Request code 0 and the same action give an equal PendingIntent each time, so set
        // replaces the previous alarm and cancel finds it.
        return PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
