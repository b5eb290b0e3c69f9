/*
 * Runs the store upgrades on a background thread so the service's main thread is not blocked, and
 * allows only one run at a time through the static sRunning flag. Auto-shutdown is switched off
 * for that run. The thread itself clears the flag and stops the service when it finishes or fails.
 */
package com.evledex.thinkmail.lib.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;

/**
 * Opens every account's local store, which brings its database schema up to date, and reports
 * through local broadcasts: "DatabaseUpgradeService.upgradeProgress" after each account (extras
 * account_uuid, progress, progress_end) and "DatabaseUpgradeService.upgradeComplete" at the end.
 */
public class DatabaseUpgradeService extends CoreService {

    public static final String ACTION_UPGRADE_PROGRESS = "DatabaseUpgradeService.upgradeProgress";
    public static final String ACTION_UPGRADE_COMPLETE = "DatabaseUpgradeService.upgradeComplete";
    public static final String EXTRA_ACCOUNT_UUID = "account_uuid";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_PROGRESS_END = "progress_end";

    private static final String ACTION_START_SERVICE = "com.evledex.thinkmail.service.DatabaseUpgradeService.startService";

    private static boolean sRunning = false;

    public static void startService(Context context) {
        Intent i = new Intent();
        i.setClass(context, DatabaseUpgradeService.class);
        i.setAction(ACTION_START_SERVICE);
        addWakeLock(context, i);
        context.startService(i);
    }

    @Override
    public int startService(Intent intent, int startId) {
        // isRunning is a test-and-set: the first caller sees false and has already marked the run
        // as started, so later requests while the thread is alive start nothing.
        if (ACTION_START_SERVICE.equals(intent.getAction()) && !isRunning()) {
            // Without this, onStartCommand would stop the service as soon as this method returned,
            // while the thread was still working.
            setAutoShutdown(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        upgradeDatabases();
                    } finally {
                        setRunning(false);
                        stopSelf();
                    }
                }
            }, "DatabaseUpgradeService").start();
        }
        return START_NOT_STICKY;
    }

    /**
     * Synchronized so the check and the set happen as one step for concurrent callers.
     */
    private static synchronized boolean isRunning() {
        if (sRunning) {
            return true;
        }
        sRunning = true;
        return false;
    }

    private static synchronized void setRunning(boolean running) {
        sRunning = running;
    }

    private void upgradeDatabases() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        Account[] accounts = Preferences.getPreferences(this).getAccounts();
        int progress = 0;
        // Example with three accounts: the progress broadcasts carry 1 of 3, 2 of 3 and 3 of 3. A
        // failing account is logged and still counted, so progress always reaches the total.
        for (Account account : accounts) {
            try {
                // Opening the store runs its schema upgrade.
                account.getLocalStore();
            } catch (Exception e) {
                android.util.Log.e("DatabaseUpgradeService", "upgrade failed for " + account.getUuid(), e);
            }
            progress++;
            Intent progressIntent = new Intent(ACTION_UPGRADE_PROGRESS);
            progressIntent.putExtra(EXTRA_ACCOUNT_UUID, account.getUuid());
            progressIntent.putExtra(EXTRA_PROGRESS, progress);
            progressIntent.putExtra(EXTRA_PROGRESS_END, accounts.length);
            broadcasts.sendBroadcast(progressIntent);
        }
        // Reached after every account has been tried, whether or not each upgrade succeeded.
        ThinkMailSDKManager.setDatabasesUpToDate(true);
        broadcasts.sendBroadcast(new Intent(ACTION_UPGRADE_COMPLETE));
    }
}
