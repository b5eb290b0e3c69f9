/*
 * Holds the mailbox-sync state that a screen needs to show progress, and is fed by the messaging
 * controller's callbacks. Every change is passed on through informUserOfStatus, which subclasses
 * override along with enableProgressIndicator. The mailbox-sync callbacks set and clear the two
 * folder names and the header counts. Folder listing and remote search only switch the progress
 * indicator. While registered, the tick receiver re-runs informUserOfStatus each minute, so the
 * screen must call onResume and onPause in pairs with the same context.
 */
package com.evledex.thinkmail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.controller.MessagingListener;

/**
 * MessagingListener for screens: tracks which folder is being synchronized (and how far the
 * header download got) and asks the screen to show it through {@link #informUserOfStatus()};
 * folder listing and remote search switch the progress indicator.
 * Between onResume and onPause it also refreshes the status every minute (relative times).
 */
public class ActivityListener extends MessagingListener {

    /**
     * Set when a mailbox sync starts and cleared when it finishes or fails; null means no sync is
     * running.
     */
    private String mLoadingFolderName = null;
    private String mLoadingHeaderFolderName = null;
    /**
     * Header counts are reset to zero at sync start and when headers finish, so a status drawn
     * before the first progress callback sees 0 of 0.
     */
    private int mFolderCompleted = 0;
    private int mFolderTotal = 0;

    /**
     * Runs only while registered; the system sends the time tick once a minute, which keeps
     * relative times in the status current.
     */
    private final BroadcastReceiver mTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            informUserOfStatus();
        }
    };

    public void onResume(Context context) {
        // Only onPause removes this registration, so every onResume needs a matching onPause on
        // the same context.
        context.registerReceiver(mTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public void onPause(Context context) {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example onPause without an earlier onResume; catching it lets
            // onPause be called more than once.
            context.unregisterReceiver(mTickReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    /** Folder being synchronized, or null. */
    protected String getLoadingFolderName() {
        return mLoadingFolderName;
    }

    /** Folder whose headers are being downloaded, or null. */
    protected String getLoadingHeaderFolderName() {
        return mLoadingHeaderFolderName;
    }

    /** Number of headers downloaded so far. */
    protected int getFolderCompleted() {
        return mFolderCompleted;
    }

    /** Number of headers to download. */
    protected int getFolderTotal() {
        return mFolderTotal;
    }

    /** Called whenever the synchronization status changed. */
    public void informUserOfStatus() {
    }

    /** Called when a long operation starts (true) or ends (false). */
    public void enableProgressIndicator(boolean enable) {
    }

    @Override
    public void listFoldersStarted(Account account) {
        enableProgressIndicator(true);
    }

    @Override
    public void listFoldersFinished(Account account) {
        enableProgressIndicator(false);
    }

    @Override
    public void listFoldersFailed(Account account, String message) {
        enableProgressIndicator(false);
    }

    @Override
    public void synchronizeMailboxStarted(Account account, String folder) {
        mLoadingFolderName = folder;
        mFolderCompleted = 0;
        mFolderTotal = 0;
        informUserOfStatus();
    }

    @Override
    public void synchronizeMailboxHeadersStarted(Account account, String folder) {
        // Set apart from mLoadingFolderName, so both names are non-null while the headers of a
        // syncing folder download.
        mLoadingHeaderFolderName = folder;
        informUserOfStatus();
    }

    @Override
    public void synchronizeMailboxHeadersProgress(Account account, String folder, int completed, int total) {
        // The counts are overwritten on each call: completed 40 and total 200 lets the screen show
        // 40 of 200.
        mFolderCompleted = completed;
        mFolderTotal = total;
        informUserOfStatus();
    }

    @Override
    public void synchronizeMailboxHeadersFinished(Account account, String folder, int totalMessagesInMailbox,
            int numNewMessages) {
        // Clears only the header state; mLoadingFolderName stays set until
        // synchronizeMailboxFinished, because the mailbox sync goes on after the headers.
        mLoadingHeaderFolderName = null;
        mFolderCompleted = 0;
        mFolderTotal = 0;
        informUserOfStatus();
    }

    @Override
    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
            int numNewMessages) {
        // The header fields are left alone here; on the normal path
        // synchronizeMailboxHeadersFinished has already cleared them.
        mLoadingFolderName = null;
        informUserOfStatus();
    }

    @Override
    public void synchronizeMailboxFailed(Account account, String folder, String message) {
        // Both names are cleared, but the counts keep their last values until the next
        // synchronizeMailboxStarted resets them.
        mLoadingHeaderFolderName = null;
        mLoadingFolderName = null;
        informUserOfStatus();
    }

    @Override
    public void remoteSearchStarted(Account account, String folder) {
        enableProgressIndicator(true);
    }

    @Override
    public void remoteSearchFinished(Account account, String folder, int numResults,
            java.util.List<com.evledex.thinkmail.lib.mail.Message> extraResults) {
        enableProgressIndicator(false);
    }

    @Override
    public void remoteSearchFailed(Account account, String folder, String err) {
        enableProgressIndicator(false);
    }
}
