/*
 * Holds what both controllers share: a listener set, an executor that runs the queued operations,
 * and the operations that only read or change the account's LocalStore. Each callback goes to the
 * registered listeners plus the one passed with that call, through listeners(). Work is queued
 * with put. Subclasses supply fetchBody, which loadMessageForView calls when a message is not
 * fully stored, and the interface methods that the shared code calls, such as setFlag,
 * moveMessages, deleteMessages and sendMessage.
 */
package com.evledex.thinkmail.lib.controller.impl;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

/**
 * What HttpMessagingController and MessagingController do alike: the listeners, the worker the
 * operations run on, and the operations that only read or change the account's LocalStore.
 */
abstract class BaseMessagingController implements IMessagingController {

    Context mContext;
    /**
     * A copy-on-write set, so a listener can be added or removed while a worker thread walks the
     * set without a ConcurrentModificationException.
     */
    final Set<MessagingListener> mListeners = new CopyOnWriteArraySet<MessagingListener>();
    /**
     * Runs every Runnable that put queues; the subclass decides the pool, so the order and
     * parallelism of queued operations depend on it.
     */
    final ExecutorService mExecutor;

    BaseMessagingController(Context context, ExecutorService executor) {
        // Keeps the application context so a long-lived controller does not hold on to an
        // activity; falls back to the given context when it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mExecutor = executor;
    }

    // ------------------------------------------------------------------ listeners

    @Override
    public void addListener(MessagingListener listener) {
        // A null listener is ignored, so callers may pass whatever they hold without checking.
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeListener(MessagingListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /** The registered listeners plus the one passed with the call. */
    Set<MessagingListener> listeners(MessagingListener listener) {
        // A snapshot: a listener that is both registered and passed in appears once, because the
        // set drops the duplicate, so it gets each event only once.
        Set<MessagingListener> all = new HashSet<MessagingListener>(mListeners);
        if (listener != null) {
            all.add(listener);
        }
        return all;
    }

    void put(Runnable r) {
        // Hands the work to the executor and returns at once; results reach the caller only
        // through listener callbacks.
        mExecutor.execute(r);
    }

    static String messageOf(Exception e) {
        // Some exceptions, such as a NullPointerException, have no message; toString then gives at
        // least the class name, so listeners never get null text.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    // ------------------------------------------------------------------ local store

    /** Loads the stored body (text, HTML, attachments) into a message read from the store. */
    static void loadBody(LocalStore.LocalFolder local, Message message) throws MessagingException {
        // Asks the store for the BODY item only, so the headers already in the message object are
        // kept and the stored body parts are filled in.
        com.evledex.thinkmail.lib.mail.FetchProfile fp = new com.evledex.thinkmail.lib.mail.FetchProfile();
        fp.add(com.evledex.thinkmail.lib.mail.FetchProfile.Item.BODY);
        local.fetch(new Message[]{message}, fp, null);
    }

    /** A message kept only here (a draft saved on the phone, the outbox): the server does not hold it. */
    static boolean isLocalOnly(String uid) {
        // Decided by uid prefix alone, for example "Local42" or "THINKMAILLOCAL:7" is local, a
        // plain server mid is not; a null uid throws here.
        return uid.startsWith("Local") || uid.startsWith("THINKMAILLOCAL:");
    }

    /**
     * Returns the folder already opened read-write, which the callers' getMessage and
     * appendMessages calls need.
     */
    LocalStore.LocalFolder openLocal(Account account, String folderName) throws MessagingException {
        LocalStore.LocalFolder folder = account.getLocalStore().getFolder(folderName);
        folder.open(Folder.OpenMode.READ_WRITE);
        return folder;
    }

    /** A stored message by its database id (the id the message lists hold), or null. */
    static Message messageById(Account account, long id) throws MessagingException {
        LocalStore store = account.getLocalStore();
        // The lists hold the row id, but the store looks messages up by uid, so the uid is read
        // from the messages table first.
        android.database.Cursor c = store.getDatabase().rawQuery("SELECT uid FROM messages WHERE id = ?",
                new String[]{Long.toString(id)});
        try {
            // No row for the id gives null rather than an exception; the cursor is closed on every
            // path.
            return c.moveToFirst() ? store.getMessage(c.getString(0)) : null;
        } finally {
            c.close();
        }
    }

    Folder[] localFolders(Account account) throws MessagingException {
        // Every folder in the local store, whether it came from the server or exists only on the
        // phone.
        List<? extends Folder> folders = account.getLocalStore().getPersonalNamespaces(false);
        return folders.toArray(new Folder[folders.size()]);
    }

    // ------------------------------------------------------------------ folders

    @Override
    public void notifyFolderStatusChanged(final Account account, final MessagingListener listener) {
        // The counting runs on the worker; any store error drops the whole report, so listeners
        // then get nothing rather than partial counts.
        put(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Integer> counts = new HashMap<String, Integer>();
                    for (Folder folder : localFolders(account)) {
                        // Keyed by local folder name, the same key storeFolders uses when it
                        // reports counts.
                        counts.put(folder.getName(), folder.getUnreadMessageCount());
                    }
                    for (MessagingListener l : listeners(listener)) {
                        l.folderStateCountChanged(account, counts);
                    }
                } catch (Exception e) {
                    // nothing to report
                }
            }
        });
    }

    // ------------------------------------------------------------------ reading

    /** Gets the whole message from the server, stores it and reports it to the listeners. */
    abstract void fetchBody(Account account, String folder, String uid, MessagingListener listener) throws Exception;

    @Override
    public void loadMessageForView(final Account account, final String folder, final String uid, final MessagingListener listener) {
        // Started is reported on the caller's thread before the work is queued, so the screen can
        // show progress at once.
        for (MessagingListener l : listeners(listener)) {
            l.loadMessageForViewStarted(account, folder, uid);
        }
        put(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalStore.LocalFolder local = openLocal(account, folder);
                    Message message = local.getMessage(uid);
                    // A message flagged X_DOWNLOADED_FULL is served from the store alone: its body
                    // is loaded and all three events fire without any network call.
                    if (message != null && message.isSet(Flag.X_DOWNLOADED_FULL)) {
                        loadBody(local, message);
                        for (MessagingListener l : listeners(listener)) {
                            l.loadMessageForViewHeadersAvailable(account, folder, uid, message);
                            l.loadMessageForViewBodyAvailable(account, folder, uid, message);
                            l.loadMessageForViewFinished(account, folder, uid, message);
                        }
                        return;
                    }
                    // A message held with headers only lets the screen show them while fetchBody
                    // gets the rest from the server.
                    if (message != null) {
                        for (MessagingListener l : listeners(listener)) {
                            l.loadMessageForViewHeadersAvailable(account, folder, uid, message);
                        }
                    }
                    // fetchBody reports the body and finished events itself; an exception it
                    // throws, like any store error above, ends in loadMessageForViewFailed.
                    fetchBody(account, folder, uid, listener);
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.loadMessageForViewFailed(account, folder, uid, e);
                    }
                }
            }
        });
    }

    @Override
    public void getMessageContent(LocalStore.LocalFolder messageFolder, Account account,
                                  LocalStore.HttpMimeMessage message, MessagingListener listener) {
        // Always goes to the server, even when the store already holds the whole message.
        loadMessageForViewRemote(account, messageFolder.getName(), message.getUid(), listener);
    }

    // ------------------------------------------------------------------ flags

    @Override
    public void setFlag(Account account, List<Long> messageIds, Flag flag, boolean newState) {
        // The list form delegates to setFlagSynchronous with isSelecting false.
        setFlagSynchronous(account, messageIds, flag, newState, false);
    }

    @Override
    public void setFlag(Account account, String folderName, String messageId, Flag flag, boolean newState) {
        try {
            // An unknown uid or an unreadable store leaves the flag unchanged and reports nothing.
            Message m = openLocal(account, folderName).getMessage(messageId);
            if (m != null) {
                setFlag(account, folderName, new Message[]{m}, flag, newState);
            }
        } catch (MessagingException e) {
            // unknown message
        }
    }

    @Override
    public void markMessageAsReadOnView(Account account, Message message) throws MessagingException {
        // the read screen marks its own copy read before it asks, so the stored message tells
        // whether the mail is still unread
        Message stored = openLocal(account, message.getFolder().getName()).getMessage(message.getUid());
        // Uses the stored copy when there is one and the passed message otherwise, then flags the
        // passed message, so SEEN is set only once per unread mail.
        if (!(stored != null ? stored : message).isSet(Flag.SEEN)) {
            setFlag(account, message.getFolder().getName(), new Message[]{message}, Flag.SEEN, true);
        }
    }

    // ------------------------------------------------------------------ move, copy, delete

    @Override
    public boolean isMoveCapable(Account account) {
        return true;
    }

    @Override
    public boolean isMoveCapable(Message message) {
        // Only the THINKMAILLOCAL: prefix blocks a move; a uid starting "Local" counts as movable
        // here though isLocalOnly treats it as local.
        return !message.getUid().startsWith("THINKMAILLOCAL:");
    }

    @Override
    public void moveMessage(Account account, String srcFolder, Message message, String destFolder, MessagingListener listener) {
        moveMessages(account, srcFolder, Collections.singletonList(message), destFolder, listener);
    }

    @Override
    public void deleteThreads(List<Message> messages, MessagingListener listener) {
        // An empty list does nothing; otherwise the account is taken from the first message's
        // folder, so all messages must belong to one account.
        if (messages.isEmpty()) {
            return;
        }
        deleteMessages(messages, messages.get(0).getFolder().getAccount(), true, listener);
    }

    @Override
    public long getId(Message message) {
        return message.getId();
    }

    // ------------------------------------------------------------------ compose and send

    @Override
    public void sendAlternate(Context context, Account account, Message message) {
        sendMessage(account, account.getEmail(), message, null);
    }

    @Override
    public Message saveDraft(Account account, Message draft, long existingDraftId) {
        try {
            // Opening the drafts folder first means a missing folder fails before the old draft is
            // destroyed.
            LocalStore.LocalFolder drafts = openLocal(account, account.getDraftsFolderName());
            // An id of zero or less means a draft saved for the first time; otherwise the earlier
            // copy is destroyed so only the new one remains.
            if (existingDraftId > 0) {
                Message old = messageById(account, existingDraftId);
                if (old != null) {
                    old.destroy();
                }
            }
            drafts.appendMessages(new Message[]{draft});
            Message saved = drafts.getMessage(draft.getUid());
            // Returns the stored copy so the caller gets its store state; null means the save
            // failed and nothing was appended.
            return saved != null ? saved : draft;
        } catch (MessagingException e) {
            return null;
        }
    }

    @Override
    public void deleteDraft(Account account, long dbId) {
        try {
            Message m = messageById(account, dbId);
            if (m != null) {
                // Goes through deleteMessages, so a local-only draft is just destroyed and one on
                // the server is handled by the subclass; no listener is told.
                deleteMessages(Collections.singletonList(m), account, false, null);
            }
        } catch (MessagingException e) {
            // already gone
        }
    }

    // ------------------------------------------------------------------ account

    @Override
    public void notifyAccountCancel(Context context, Account account, String message) {
        // The message text plays no part: the account's whole new-mail notification is cancelled.
        notifyAccountCancelAll(context, account);
    }

    /** Removes the account's new-mail notification. */
    public void notifyAccountCancelAll(Context context, Account account) {
        // Delegates to NewMailNotifier.cancel.
        NewMailNotifier.cancel(context, account);
    }
}
