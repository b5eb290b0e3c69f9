/*
 * Posts or removes one status-bar notification per account for new inbox mail. notifyNewMail drops
 * non-inbox folders, zero counts and quiet accounts. It then builds the notification with a launch
 * intent and sound or vibration defaults taken from the account setting, and posts it under
 * notificationId. cancel removes it under the same id, so both methods must keep deriving the id
 * the same way.
 */
package com.evledex.thinkmail.lib.controller.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;

/**
 * The new-mail notification of an account (one per account, id from its address): posted when a
 * synchronization of the inbox brings new messages, following the account's notification
 * setting (quiet: none; ring; vibrate), and removed by notifyAccountCancelAll.
 */
class NewMailNotifier {

    private static final String CHANNEL_ID = "new_mail";

    /**
     * The address hash keys both posting and cancelling, and an account with no address uses 0.
     */
    static int notificationId(Account account) {
        return account.getEmail() == null ? 0 : account.getEmail().hashCode();
    }

    static void notifyNewMail(Context context, Account account, String folder, int newMessages) {
        // Only a positive count for the account's inbox folder leads to a notification; other
        // folders and empty syncs return silently.
        if (newMessages <= 0 || folder == null || !folder.equals(account.getInboxFolderName())) {
            return;
        }
        Account.NotificationSetting setting = account.getNotificationSetting();
        if (setting != null && setting.isQueit()) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this runs
            // on every call.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            // The account's id is also the request code, so each account keeps its own
            // PendingIntent instead of all accounts sharing one that FLAG_UPDATE_CURRENT keeps
            // overwriting.
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId(account), open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        int defaults = 0;
        // With no setting, sound is on and vibration off. For example, shouldRing false and
        // shouldVibrate true give DEFAULT_VIBRATE alone.
        if (setting == null || setting.shouldRing()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (setting != null && setting.shouldVibrate()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(account.getEmail())
                .setContentText(context.getString(R.string.notification_new_mail, newMessages))
                .setNumber(newMessages)
                .setDefaults(defaults)
                .setAutoCancel(true);
        // Posting under the same id replaces the earlier notification, so the number shown is the
        // latest sync's count, not a running total.
        nm.notify(notificationId(account), builder.build());
    }

    static void cancel(Context context, Account account) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId(account));
    }
}
