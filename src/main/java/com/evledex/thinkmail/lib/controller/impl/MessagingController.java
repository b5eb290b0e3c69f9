/*
 * Keeps a mail account's local folders in step with its IMAP server and sends its mail over SMTP.
 * Every public operation that reaches the network is wrapped in a Runnable and queued through put
 * (searches go straight to mExecutor), so server work runs one task at a time on the single worker
 * made in the constructor; progress and results go back through the MessagingListener callbacks
 * picked by listeners(listener). Each task opens the remote folders it needs and closes them in a
 * finally block, and it maps folder names with localName and remoteName. Synchronization keeps a
 * per-folder window of the newest messages in mVisible, which grows with each "load more". Mail
 * that fails to send is put into the outbox, and a sync of the outbox sends it again.
 */
package com.evledex.thinkmail.lib.controller.impl;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.lib.mail.Transport;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.search.SearchRemoteHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * IMessagingController for IMAP/SMTP accounts: folders are listed and synchronized from the
 * account's remote store (Store.getRemoteInstance: ImapStore, whose protocol work Jakarta Mail /
 * Angus Mail does) into its LocalStore, bodies are fetched on demand, flags, moves and deletions
 * are done on the server too, and mail is sent with the account's Transport (SmtpTransport) with a
 * copy put into the Sent folder. Message uids are the IMAP UIDs.
 */
public class MessagingController extends BaseMessagingController {

    /**
     * Process-wide singleton, made and updated only inside the synchronized getInstance.
     */
    private static MessagingController instance;

    /** Number of newest messages fetched when a folder is synchronized, and per "load more". */
    private static final int SYNC_WINDOW = 25;

    /** account uuid + folder -> number of messages fetched so far from the newest end */
    private final Map<String, Integer> mVisible = new ConcurrentHashMap<String, Integer>();

    /**
     * The executor handed to the base class is single-threaded, so queued tasks run strictly in
     * the order they were put, and a task never overlaps another task's open folders.
     */
    private MessagingController(Context context) {
        // one worker per controller: IMAP connections are not shared between threads
        super(context, Executors.newSingleThreadExecutor());
    }

    /**
     * Synchronized so that two first callers cannot build two controllers with two workers.
     */
    public static synchronized MessagingController getInstance(Context context) {
        // Only the first caller's context builds the controller; later calls just refresh
        // mContext.
        if (instance == null) {
            // The context passed here may be an activity; the else branch below replaces it on the
            // next call.
            instance = new MessagingController(context);
        } else if (context.getApplicationContext() != null) {
            // the application the caller runs in (a new one after a restart of the process)
            instance.mContext = context.getApplicationContext();
        }
        // Always the same object for the life of the process, whichever context the call was made
        // with.
        return instance;
    }

    // ------------------------------------------------------------------ connection

    /** A folder of the account's remote store, opened. */
    private Folder remoteFolder(Account account, String name, Folder.OpenMode mode) throws MessagingException {
        // The name must already be the remote form (remoteName), because IMAP knows the inbox only
        // as INBOX.
        Folder f = Store.getRemoteInstance(account).getFolder(name);
        // The folder comes back open, so the caller owns it and must pass it to close, usually in
        // a finally block.
        f.open(mode);
        return f;
    }

    /**
     * Null-tolerant, so finally blocks can call it even when remoteFolder threw before the
     * variable was set.
     */
    private static void close(Folder f) {
        if (f != null) {
            f.close();
        }
    }

    // ------------------------------------------------------------------ conversion

    // ------------------------------------------------------------------ folders

    @Override
    public void listFolders(final Account account, final boolean refreshRemote, final MessagingListener listener) {
        // listFoldersStarted is sent from the worker, so it only arrives once earlier queued tasks
        // are done.
        put(new Runnable() {
            @Override
            public void run() {
                for (MessagingListener l : listeners(listener)) {
                    l.listFoldersStarted(account);
                }
                try {
                    if (refreshRemote) {
                        // Only with refreshRemote is the server asked; otherwise the list reported
                        // below comes from the local store alone.
                        for (Folder f : Store.getRemoteInstance(account).getPersonalNamespaces(false)) {
                            // Each server folder gets a local folder under its local name, so
                            // INBOX is saved under the account's inbox name.
                            openLocal(account, localName(account, f.getName())).save();
                        }
                        // the store may have named the account's Sent, Trash... folders
                        account.save(Preferences.getPreferences(mContext));
                    }
                    // Read after the refresh, so the listener sees the server folders just saved
                    // together with the folders that existed only locally.
                    Folder[] folders = localFolders(account);
                    for (MessagingListener l : listeners(listener)) {
                        l.listFolders(account, folders);
                        l.listFoldersFinished(account);
                    }
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.listFoldersFailed(account, messageOf(e));
                    }
                }
            }
        });
    }

    /** IMAP names the inbox INBOX; locally it has the account's inbox name. */
    private static String localName(Account account, String remoteName) {
        // Matched case-insensitively, so "Inbox" and "inbox" from the server both map to the
        // account's inbox name; other names pass through unchanged.
        return "INBOX".equalsIgnoreCase(remoteName) ? account.getInboxFolderName() : remoteName;
    }

    private static String remoteName(Account account, String localName) {
        // The inverse of localName, but with an exact match: if the inbox name is "Inbox", then
        // "Inbox" becomes "INBOX", while "inbox" is sent to the server as it stands.
        return localName.equals(account.getInboxFolderName()) ? "INBOX" : localName;
    }

    /**
     * The folder is made on the server first and locally only after that succeeds, so a failure
     * leaves no local folder behind.
     */
    @Override
    public void createRemoteFolder(final Account account, final MessagingListener listener, final String folderName, int rowId) {
        put(new Runnable() {
            @Override
            public void run() {
                try {
                    // getFolder only names the folder; exists and create below are what reach the
                    // server.
                    Folder f = Store.getRemoteInstance(account).getFolder(remoteName(account, folderName));
                    // An existing folder counts as success, so asking twice for the same name does
                    // not fail.
                    if (!f.exists() && !f.create()) {
                        throw new MessagingException("Cannot create " + folderName);
                    }
                    // The local folder keeps the caller's local name, not the remote form.
                    openLocal(account, folderName).save();
                    for (MessagingListener l : listeners(listener)) {
                        l.createRemoteFolderFinished(account);
                    }
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.createRemoteFolderFailed(account, messageOf(e));
                    }
                }
            }
        });
    }

    /**
     * The server is asked for no rename: the new folder is created, every message is copied into
     * it, and then the old folder is deleted on both sides.
     */
    @Override
    public void renameRemoteFolder(final Account account, final MessagingListener listener, final String oldName, final String newName) {
        put(new Runnable() {
            @Override
            public void run() {
                try {
                    // a rename is a new folder with the old one's messages
                    Store store = Store.getRemoteInstance(account);
                    // newName is used as it stands, while oldName goes through remoteName.
                    Folder target = store.getFolder(newName);
                    if (!target.exists() && !target.create()) {
                        throw new MessagingException("Cannot create " + newName);
                    }
                    // Read-only is enough for the source, because it is deleted as a whole further
                    // down rather than message by message.
                    Folder source = remoteFolder(account, remoteName(account, oldName), Folder.OpenMode.READ_ONLY);
                    try {
                        // target was created closed above, so it is opened for writing only here,
                        // inside the try whose finally closes both folders.
                        target.open(Folder.OpenMode.READ_WRITE);
                        // getMessages(null) gives headers only, so each message is fetched again
                        // by uid to copy its full content.
                        for (Message header : source.getMessages(null)) {
                            target.appendMessages(new Message[]{source.getMessage(header.getUid())});
                        }
                    } finally {
                        close(source);
                        close(target);
                    }
                    // Runs only after every message was copied; if any copy threw, the old folder
                    // is kept on both sides.
                    store.getFolder(remoteName(account, oldName)).delete(true);
                    // The local copy of the old folder goes as well, taking its stored messages
                    // with it; the new local folder starts empty until it is synchronized.
                    account.getLocalStore().getFolder(oldName).delete(true);
                    // Saved only after the remote work is done, so a failed rename adds no local
                    // folder.
                    openLocal(account, newName).save();
                    for (MessagingListener l : listeners(listener)) {
                        l.renameRemoteFolderFinished(account);
                    }
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.renameRemoteFolderFailed(account, messageOf(e));
                    }
                }
            }
        });
    }

    /**
     * The server folder is deleted first; if that throws, the local folder and its messages are
     * kept.
     */
    @Override
    public void deleteRemoteFolder(final Account account, final MessagingListener listener, final String folder, final int rowId) {
        put(new Runnable() {
            @Override
            public void run() {
                try {
                    // delete(true) is asked for whatever the folder holds, not only an empty
                    // folder.
                    Store.getRemoteInstance(account).getFolder(remoteName(account, folder)).delete(true);
                    LocalStore.LocalFolder local = account.getLocalStore().getFolder(folder);
                    // The id is read before the local delete, so listeners can still be told which
                    // folder row went, together with the caller's rowId.
                    long id = local.getId();
                    // Removes the local folder and the messages stored in it.
                    local.delete(true);
                    for (MessagingListener l : listeners(listener)) {
                        l.deleteRemoteFolderFinished(account, id, rowId);
                    }
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.deleteRemoteFolderFailed(account, messageOf(e));
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ synchronize

    @Override
    public void synchronizeMailbox(final Account account, final String folder, final MessagingListener listener, Folder remoteFolder) {
        // The passed remoteFolder is not used; the sync opens its own folder on the worker.
        put(new Runnable() {
            @Override
            public void run() {
                // The outbox has no server counterpart, so a sync of it means sending again what
                // it holds.
                if (folder.equals(account.getOutboxFolderName())) {
                    // the outbox holds the mail whose sending failed: it is sent again
                    sendPendingMessagesSynchronous(account, null, listener);
                    for (MessagingListener l : listeners(listener)) {
                        l.synchronizeMailboxFinished(account, folder, 0, 0);
                    }
                    return;
                }
                // Reached for every folder but the outbox; more=false keeps the current window
                // size.
                synchronizeMailboxSynchronous(account, folder, listener, false);
            }
        });
    }

    /**
     * The same sync as synchronizeMailbox, but with more=true, which widens the window by
     * SYNC_WINDOW before fetching.
     */
    @Override
    public void loadMoreMessages(final Account account, final String folder, final MessagingListener listener) {
        put(new Runnable() {
            @Override
            public void run() {
                synchronizeMailboxSynchronous(account, folder, listener, true);
            }
        });
    }

    /**
     * Brings the newest messages of a folder (SYNC_WINDOW of them, more after each "load more")
     * into the local folder: new ones are added with their headers, flags are copied, and local
     * messages that the server no longer has in that range are removed.
     */
    private void synchronizeMailboxSynchronous(Account account, String folder, MessagingListener listener, boolean more) {
        // The uuid keeps the windows of two accounts with a folder of the same name apart.
        String key = account.getUuid() + "/" + folder;
        for (MessagingListener l : listeners(listener)) {
            if (more) {
                l.synchronizeMoreMailboxStarted(account, folder);
            } else {
                l.synchronizeMailboxStarted(account, folder);
            }
        }
        Folder remote = null;
        try {
            // Opened read-only: the sync only reads the server, and flag changes go the other way
            // through setFlag.
            remote = remoteFolder(account, remoteName(account, folder), Folder.OpenMode.READ_ONLY);
            // The whole folder's headers are listed, so the cost grows with the folder's size and
            // not with the window.
            Message[] all = remote.getMessages(null); // headers and flags, oldest first
            int total = all.length;
            // The first sync of a folder starts with SYNC_WINDOW; the window then stays as large
            // as it was last set, so a plain sync after two loads of more still covers 75
            // messages.
            int visible = mVisible.containsKey(key) ? mVisible.get(key) : SYNC_WINDOW;
            // Each load of more adds one window: 25, then 50, then 75.
            if (more) {
                visible += SYNC_WINDOW;
            }
            // Stored before the fetch, so the window has grown even if the sync fails later on.
            mVisible.put(key, visible);
            // With 100 messages and a window of 25, start is 75 and the 25 newest are kept; with
            // 10 messages, start is max(0, -15) = 0 and all 10 are kept.
            int start = Math.max(0, total - visible);
            // The copy runs from start to total (exclusive end), so msgs[0] is the oldest message
            // inside the window.
            Message[] msgs = java.util.Arrays.copyOfRange(all, start, total);

            for (MessagingListener l : listeners(listener)) {
                l.synchronizeMailboxHeadersStarted(account, folder);
            }
            // The local folder is opened by its local name, while the remote one was opened by its
            // remote name.
            LocalStore.LocalFolder local = openLocal(account, folder);
            HashSet<String> onServer = new HashSet<String>();
            List<Message> added = new ArrayList<Message>();
            int done = 0;
            for (Message m : msgs) {
                String u = m.getUid();
                onServer.add(u);
                // A uid that is already stored only has its flags updated; its stored content is
                // not fetched again.
                Message known = local.getMessage(u);
                // Unknown messages are gathered and appended in a single call below instead of one
                // at a time.
                if (known == null) {
                    added.add(m);
                } else {
                    // Only the read and star flags are copied; other local flags are left as they
                    // are.
                    copyFlags(m, known);
                }
                done++;
                for (MessagingListener l : listeners(listener)) {
                    l.synchronizeMailboxHeadersProgress(account, folder, done, msgs.length);
                }
            }
            // The added messages carry only what getMessages gave, so their bodies are fetched
            // later by fetchBody.
            if (!added.isEmpty()) {
                local.appendMessages(added.toArray(new Message[added.size()]));
            }
            // A second pass over every stored message, to drop those the server no longer has.
            for (Message m : local.getSimpleMessages(null)) {
                // uids that start with "THINKMAILLOCAL:" belong to messages kept only on the
                // device, so they are never removed here.
                if (!onServer.contains(m.getUid()) && !m.getUid().startsWith("THINKMAILLOCAL:")) {
                    long uid = Long.parseLong(m.getUid());
                    // Only messages at or above the window's oldest uid are removed, which relies
                    // on uids rising oldest-first. With a window of uids 80..100, a missing local
                    // 90 is removed but a local 50 is kept; with an empty server folder, every
                    // stored server message is removed.
                    if (msgs.length == 0 || uid >= Long.parseLong(msgs[0].getUid())) {
                        m.destroy();
                    }
                }
            }
            // A load of more only brings older mail, so it never raises a new-mail notification.
            if (!more) {
                NewMailNotifier.notifyNewMail(mContext, account, folder, added.size());
            }
            for (MessagingListener l : listeners(listener)) {
                l.synchronizeMailboxHeadersFinished(account, folder, total, added.size());
                if (more) {
                    l.synchronizeMoreMailboxFinished(account, folder, total, added.size());
                } else {
                    l.synchronizeMailboxFinished(account, folder, total, added.size());
                }
                // start > 0 means older messages lie outside the window: with 100 messages and a
                // window of 25 it is true, with 10 it is false.
                l.synchronizeMailboxHasMore(account, folder, start > 0);
            }
        } catch (Exception e) {
            for (MessagingListener l : listeners(listener)) {
                if (more) {
                    l.synchronizeMoreMailboxFailed(account, folder, messageOf(e));
                } else {
                    l.synchronizeMailboxFailed(account, folder, messageOf(e));
                }
            }
        } finally {
            // Runs on success and on failure; close ignores the null left when the folder could
            // not be opened.
            close(remote);
        }
    }

    /** Copies the server's read and star flags onto a stored message. */
    private static void copyFlags(Message server, Message local) throws MessagingException {
        // Only SEEN and FLAGGED are copied; ANSWERED and DELETED on the server are not brought
        // down.
        for (Flag flag : new Flag[]{Flag.SEEN, Flag.FLAGGED}) {
            // A flag is written only when the two differ, so unchanged messages cause no write to
            // the store.
            if (local.isSet(flag) != server.isSet(flag)) {
                local.setFlag(flag, server.isSet(flag));
            }
        }
    }

    /**
     * Checks only the given uids, but against the whole server folder rather than the sync window,
     * so a message outside the window is not removed by mistake.
     */
    @Override
    public void syncFlagDeleteMessageList(final Account account, final LocalStore.LocalFolder localFolder, final HashSet<String> uidList) {
        put(new Runnable() {
            @Override
            public void run() {
                Folder remote = null;
                try {
                    remote = remoteFolder(account, remoteName(account, localFolder.getName()), Folder.OpenMode.READ_ONLY);
                    Map<String, Message> onServer = new HashMap<String, Message>();
                    // One header listing is turned into a uid map, so each requested uid is looked
                    // up without another trip to the server.
                    for (Message m : remote.getMessages(null)) {
                        onServer.put(m.getUid(), m);
                    }
                    for (String u : uidList) {
                        Message local = localFolder.getMessage(u);
                        // uids that are not stored, or that are kept only on the device, are
                        // skipped rather than compared.
                        if (local == null || u.startsWith("THINKMAILLOCAL:")) {
                            continue;
                        }
                        // Absent from the whole server folder, so the local copy goes; otherwise
                        // the server's flags win.
                        if (!onServer.containsKey(u)) {
                            local.destroy();
                        } else {
                            copyFlags(onServer.get(u), local);
                        }
                    }
                } catch (Exception e) {
                    // the next refresh tries again
                } finally {
                    close(remote);
                }
            }
        });
    }

    // ------------------------------------------------------------------ reading

    @Override
    public void loadMessageForViewRemote(final Account account, final String folder, final String uid, final MessagingListener listener) {
        // The started callback is sent on the caller's thread, before the fetch has even been
        // queued.
        for (MessagingListener l : listeners(listener)) {
            l.loadMessageForViewStarted(account, folder, uid);
        }
        // Every outcome after this point, success or failure, is reported from the worker thread.
        put(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchBody(account, folder, uid, listener);
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.loadMessageForViewFailed(account, folder, uid, e);
                    }
                }
            }
        });
    }

    /** Downloads the whole message, stores it in place of the header-only copy and reports it. */
    @Override
    void fetchBody(Account account, String folder, String uid, MessagingListener listener) throws Exception {
        // Opened read-only: the download changes nothing on the server.
        Folder remote = remoteFolder(account, remoteName(account, folder), Folder.OpenMode.READ_ONLY);
        try {
            Message full = remote.getMessage(uid);
            // getMessage gives null for a uid the server no longer has, and this is turned into a
            // failure for the listener.
            if (full == null) {
                throw new MessagingException("Message " + uid + " is no longer on the server");
            }
            LocalStore.LocalFolder local = openLocal(account, folder);
            // The stored header-only copy is removed and the full message is stored in its place
            // under the same uid.
            Message old = local.getMessage(uid);
            if (old != null) {
                old.destroy();
            }
            local.appendMessages(new Message[]{full});
            // Read back from the store, so listeners get the stored object rather than the remote
            // one.
            Message stored = local.getMessage(uid);
            // If the store gives nothing back, the remote message is reported instead and loadBody
            // is skipped.
            if (stored == null) {
                stored = full;
            } else {
                loadBody(local, stored);
            }
            for (MessagingListener l : listeners(listener)) {
                l.loadMessageForViewHeadersAvailable(account, folder, uid, stored);
                l.loadMessageForViewBodyAvailable(account, folder, uid, stored);
                l.loadMessageForViewFinished(account, folder, uid, stored);
            }
        } finally {
            close(remote);
        }
    }

    /**
     * No Volley request is made, so null is returned; the work runs on the controller's worker
     * instead.
     */
    @Override
    public Request loadAttachment(final Account account, final Message message, final Part part,
                                  final Object tag, final MessagingListener listener) {
        for (MessagingListener l : listeners(listener)) {
            // The last argument is true when the message is not yet fully downloaded, that is,
            // when a fetch is still needed.
            l.loadAttachmentStarted(account, message, part, tag, !message.isSet(Flag.X_DOWNLOADED_FULL));
        }
        put(new Runnable() {
            @Override
            public void run() {
                try {
                    // A message already fully downloaded already holds its attachments, so only
                    // the callbacks below are sent.
                    if (!message.isSet(Flag.X_DOWNLOADED_FULL)) {
                        // attachments come with the whole message
                        fetchBody(account, message.getFolder().getName(), message.getUid(), null);
                    }
                    for (MessagingListener l : listeners(listener)) {
                        // Progress goes from start straight to 100, because the download is a
                        // single fetch of the whole message.
                        l.loadAttachmentProgress(account, message, part, tag, 100);
                        l.loadAttachmentFinished(account, message, part, tag);
                    }
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.loadAttachmentFailed(account, message, part, tag, messageOf(e));
                    }
                }
            }
        });
        // Callers get no handle to cancel; the queued task runs to its end.
        return null;
    }

    // ------------------------------------------------------------------ search

    @Override
    public void loadSearchResults(final Account account, final String folder, final List<Message> messages, final MessagingListener listener) {
        // Downloads every search hit in full, one after another, on the worker.
        put(new Runnable() {
            @Override
            public void run() {
                // Runs in list order; messages before a failing one stay downloaded.
                for (Message m : messages) {
                    try {
                        fetchBody(account, folder, m.getUid(), null);
                    } catch (Exception e) {
                        for (MessagingListener l : listeners(listener)) {
                            l.remoteSearchFailed(account, folder, messageOf(e));
                        }
                        // Stops at the first failure, so the listener gets one failure and no
                        // completion.
                        return;
                    }
                }
                for (MessagingListener l : listeners(listener)) {
                    // Sent only after every message was fetched.
                    l.controllerCommandCompleted(false);
                }
            }
        });
    }

    /**
     * Submitted straight to mExecutor rather than through put, so the caller gets a Future it can
     * use to cancel the search.
     */
    @Override
    public Future<?> searchRemoteMessages(final String acctUuid, final String folderName, final String query,
                                          final Flag[] requiredFlags, final Flag[] forbiddenFlags,
                                          final SearchRemoteHelper searchHelper, final MessagingListener listener) {
        // Runs on the same executor as the other tasks, so a search waits behind any sync already
        // queued.
        return mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The account is looked up by uuid on the worker, so the search uses the account
                // as it stands when the task runs.
                Account account = Preferences.getPreferences(mContext).getAccount(acctUuid);
                for (MessagingListener l : listeners(listener)) {
                    l.remoteSearchStarted(account, folderName);
                }
                Folder remote = null;
                try {
                    // the screen's helper writes "keyword_from_to_subject_content_unread_attach"
                    String[] q = query.split("_");
                    // Lowercased with Locale.ROOT, as every text it is compared with below is, so
                    // the match does not depend on the device's language.
                    String keyword = q[0].toLowerCase(java.util.Locale.ROOT);
                    // "Any field" holds when the query has fewer than seven parts or all four
                    // field switches are false. "bob_true_false_false_false_true_false" searches
                    // only From for "bob", and only among unread mail.
                    boolean any = q.length < 7 || ("false".equals(q[1]) && "false".equals(q[2])
                            && "false".equals(q[3]) && "false".equals(q[4]));
                    // The unread switch counts only in a query of the full form; a bare keyword
                    // also searches read mail.
                    boolean unreadOnly = q.length >= 7 && "true".equals(q[5]);
                    remote = remoteFolder(account, remoteName(account, folderName), Folder.OpenMode.READ_ONLY);
                    LocalStore.LocalFolder local = openLocal(account, folderName);
                    ArrayList<String> uidList = new ArrayList<String>();
                    List<Message> results = new ArrayList<Message>();
                    List<Message> added = new ArrayList<Message>();
                    // Every header of the folder is scanned on the device; the server is asked for
                    // no search.
                    for (Message m : remote.getMessages(null)) {
                        // In unread-only mode, a message already seen is skipped before any
                        // matching is tried.
                        if (unreadOnly && m.isSet(Flag.SEEN)) {
                            continue;
                        }
                        // Each field counts when its own switch is true or when no switch is set,
                        // and the first field that matches ends the test.
                        boolean hit = ((any || "true".equals(q[1])) && contains(m.getFrom(), keyword))
                                || ((any || "true".equals(q[2])) && contains(m.getRecipients(Message.RecipientType.TO), keyword))
                                || ((any || "true".equals(q[3])) && m.getSubject() != null
                                        && m.getSubject().toLowerCase(java.util.Locale.ROOT).contains(keyword));
                        // Content is searched only when the header fields missed and the content
                        // switch was set on purpose; any-field mode never looks at bodies.
                        if (!hit && !any && "true".equals(q[4])) {
                            // Every candidate that reaches this point is downloaded in full to
                            // read its first text part, so a content search costs one fetch per
                            // message.
                            String text = MimeUtility.getTextFromPart(
                                    MimeUtility.findFirstPartByMimeType(remote.getMessage(m.getUid()), "text/*"));
                            hit = text != null && text.toLowerCase(java.util.Locale.ROOT).contains(keyword);
                        }
                        if (!hit) {
                            continue;
                        }
                        uidList.add(m.getUid());
                        Message known = local.getMessage(m.getUid());
                        // A hit that is not yet stored is stored below, so the reported results
                        // all have local copies.
                        if (known == null) {
                            known = m;
                            added.add(m);
                        }
                        // A hit that is already stored is reported as the stored object, with its
                        // local flags and body.
                        results.add(known);
                    }
                    // Added in one call, after the scan, so a failure while scanning stores none
                    // of the hits.
                    if (!added.isEmpty()) {
                        local.appendMessages(added.toArray(new Message[added.size()]));
                    }
                    for (MessagingListener l : listeners(listener)) {
                        l.remoteSearchServerQueryComplete(account, folderName, uidList.size(), uidList);
                        l.remoteSearchFinished(account, folderName, uidList.size(), results);
                    }
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.remoteSearchFailed(account, folderName, messageOf(e));
                    }
                } finally {
                    close(remote);
                }
            }
        });
    }

    /**
     * Null-tolerant, so a message with no From or To header is simply not a hit.
     */
    private static boolean contains(com.evledex.thinkmail.lib.mail.Address[] addresses, String keyword) {
        if (addresses != null) {
            for (com.evledex.thinkmail.lib.mail.Address a : addresses) {
                // Matches against each address's whole string form, so the keyword can hit the
                // name as well as the address.
                if (a.toString().toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ flags

    @Override
    public void setFlagSynchronous(Account account, List<Long> messageIds, Flag flag, boolean newState, boolean isSelecting) {
        // A MessagingException while looking up ids drops the whole request, including folders
        // that were already grouped.
        try {
            Map<String, List<Message>> byFolder = new HashMap<String, List<Message>>();
            for (Long id : messageIds) {
                // An id with no stored message is skipped rather than failing the whole list.
                Message m = messageById(account, id);
                if (m == null) {
                    continue;
                }
                String name = m.getFolder().getName();
                // Messages are grouped by folder name, so each folder is opened on the server once
                // rather than once per message.
                if (!byFolder.containsKey(name)) {
                    byFolder.put(name, new ArrayList<Message>());
                }
                byFolder.get(name).add(m);
            }
            // Each folder becomes its own setFlag call, and each of them queues its own server
            // task.
            for (Map.Entry<String, List<Message>> e : byFolder.entrySet()) {
                setFlag(account, e.getKey(), e.getValue().toArray(new Message[e.getValue().size()]), flag, newState);
            }
        } catch (MessagingException e) {
            // the local store is unreadable; nothing to change
        }
    }

    /**
     * The local flags change at once on the caller's thread, and the server update is queued
     * afterwards, so the screen need not wait for the network.
     */
    @Override
    public void setFlag(final Account account, final String folderName, final Message[] messages, final Flag flag, final boolean newState) {
        // A message whose local write fails is still included in the server update.
        for (Message m : messages) {
            try {
                m.setFlag(flag, newState);
            } catch (MessagingException e) {
                // still set on the server, which the next refresh copies back
            }
        }
        // Only these four flags exist on the server; any other flag is local only and stops here.
        if (flag != Flag.SEEN && flag != Flag.FLAGGED && flag != Flag.ANSWERED && flag != Flag.DELETED) {
            return;
        }
        put(new Runnable() {
            @Override
            public void run() {
                Folder remote = null;
                try {
                    remote = remoteFolder(account, remoteName(account, folderName), Folder.OpenMode.READ_WRITE);
                    // Messages kept only on the device are filtered out first; a failure is
                    // dropped and the local state stays until the next sync.
                    remote.setFlags(onServer(messages), new Flag[]{flag}, newState);
                } catch (Exception e) {
                    // the local flag stays; the next refresh takes the server's
                } finally {
                    close(remote);
                }
            }
        });
    }

    /** The messages that are on the server (local drafts and outbox messages are not). */
    private static Message[] onServer(Message[] messages) {
        // Keeps the input order; with no server messages an empty array is returned.
        List<Message> out = new ArrayList<Message>();
        for (Message m : messages) {
            // isLocalOnly decides by uid alone; drafts and outbox messages are the ones it is
            // meant to leave out.
            if (!isLocalOnly(m.getUid())) {
                out.add(m);
            }
        }
        return out.toArray(new Message[out.size()]);
    }

    /**
     * Each thread root is expanded into all of its messages, and they are flagged through
     * setFlagSynchronous.
     */
    @Override
    public void setFlagForThreads(Account account, List<Long> threadRootIds, Flag flag, boolean newState) {
        try {
            List<Long> ids = new ArrayList<Long>();
            LocalStore store = account.getLocalStore();
            for (Long root : threadRootIds) {
                // Gathers the ids of every message in each root's thread, the root included as
                // returned by the store.
                for (Message m : store.getMessagesInThread(root)) {
                    ids.add(m.getId());
                }
            }
            // isSelecting is passed as false.
            setFlagSynchronous(account, ids, flag, newState, false);
        } catch (MessagingException e) {
            // nothing found
        }
    }

    // ------------------------------------------------------------------ move, copy, delete

    @Override
    public boolean isCopyCapable(Account account) {
        // IMAP folders can always take appended messages, so every account may copy.
        return true;
    }

    @Override
    public boolean isCopyCapable(Message message) {
        // A single message may be copied whenever it may be moved, as isMoveCapable decides.
        return isMoveCapable(message);
    }

    @Override
    public void moveMessages(Account account, String srcFolder, List<Message> messages, String destFolder, MessagingListener listener) {
        transfer(account, srcFolder, messages, destFolder, true, listener);
    }

    @Override
    public void moveMessagesInThread(Account account, String srcFolder, List<Message> messages, String destFolder) {
        transfer(account, srcFolder, messages, destFolder, true, null);
    }

    @Override
    public void copyMessage(Account account, String srcFolder, Message message, String destFolder, MessagingListener listener) {
        transfer(account, srcFolder, Collections.singletonList(message), destFolder, false, listener);
    }

    @Override
    public void copyMessages(Account account, String srcFolder, List<Message> messages, String destFolder, MessagingListener listener) {
        transfer(account, srcFolder, messages, destFolder, false, listener);
    }

    @Override
    public void copyMessagesInThread(Account account, String srcFolder, List<Message> messages, String destFolder) {
        transfer(account, srcFolder, messages, destFolder, false, null);
    }

    /**
     * Copies (and for a move, deletes and expunges) the messages on the server, then refreshes
     * both local folders so that the moved messages show with their new UIDs.
     */
    private void transfer(final Account account, final String srcFolder, final List<Message> messages,
                          final String destFolder, final boolean move, final MessagingListener listener) {
        // The list is copied before queuing, so later changes to the caller's list do not reach
        // the task.
        final List<Message> list = new ArrayList<Message>(messages);
        put(new Runnable() {
            @Override
            public void run() {
                Folder src = null;
                Folder dest = null;
                try {
                    // The source is opened for writing, because a move marks the messages as
                    // deleted there.
                    src = remoteFolder(account, remoteName(account, srcFolder), Folder.OpenMode.READ_WRITE);
                    // A destination missing on the server is created first; the create result is
                    // not checked, and opening it is what fails.
                    dest = Store.getRemoteInstance(account).getFolder(remoteName(account, destFolder));
                    if (!dest.exists()) {
                        dest.create();
                    }
                    dest.open(Folder.OpenMode.READ_WRITE);
                    // Local-only messages are never copied or deleted on the server.
                    Message[] targets = onServer(list.toArray(new Message[list.size()]));
                    for (Message m : targets) {
                        // Each message is fetched in full by uid; a uid the server no longer has
                        // is skipped instead of failing the move.
                        Message full = src.getMessage(m.getUid());
                        if (full != null) {
                            dest.appendMessages(new Message[]{full});
                        }
                    }
                    // A copy ends here, leaving the source untouched; a move goes on to delete the
                    // originals.
                    if (move) {
                        // Marked deleted only after every copy was appended, so a failed copy
                        // leaves the originals in place.
                        src.setFlags(targets, new Flag[]{Flag.DELETED}, true);
                        for (Message m : targets) {
                            // The local copies in the source go at once; the destination sync
                            // below brings them back under their new uids.
                            m.destroy();
                        }
                    }
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.moveMessageFailed(messageOf(e));
                    }
                    return;
                } finally {
                    // closing a folder opened for writing expunges the deleted messages
                    close(src);
                    close(dest);
                }
                // Runs only after success and after the folders are closed, so the destination
                // sync sees the appended messages.
                synchronizeMailboxSynchronous(account, destFolder, null, false);
            }
        });
    }

    @Override
    public void deleteMessages(final List<Message> messages, final Account account, boolean forThread, final MessagingListener listener) {
        // An empty list queues nothing and sends no callback.
        if (messages.isEmpty()) {
            return;
        }
        // The folder is taken from the first message, so every message in the list is treated as
        // being in that folder.
        final String folder = messages.get(0).getFolder().getName();
        String trash = account.getTrashFolderName();
        // With a trash folder set, deleting outside the trash is a move into it; inside the trash,
        // or with none set, it is a real delete.
        if (trash != null && !folder.equals(trash)) {
            moveMessages(account, folder, messages, trash, listener);
            return;
        }
        // Copied for the same reason as in transfer: the task must not see the caller's later
        // changes.
        final List<Message> list = new ArrayList<Message>(messages);
        put(new Runnable() {
            @Override
            public void run() {
                Folder remote = null;
                try {
                    remote = remoteFolder(account, remoteName(account, folder), Folder.OpenMode.READ_WRITE);
                    // Local-only messages are left out of the server call but still removed
                    // locally below.
                    remote.setFlags(onServer(list.toArray(new Message[list.size()])), new Flag[]{Flag.DELETED}, true);
                    for (Message m : list) {
                        m.destroy();
                    }
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.moveMessageFailed(messageOf(e));
                    }
                } finally {
                    // closing a folder opened for writing expunges the deleted messages
                    close(remote);
                }
            }
        });
    }

    // ------------------------------------------------------------------ compose and send

    @Override
    public void sendMessage(final Account account, final String sendFolderLabel, final Message message, final MessagingListener listener) {
        // The task sends and files a copy in Sent; on failure it parks the message in the outbox
        // for a later retry.
        put(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure to copy into Sent is caught inside sendSynchronous, so only a
                    // failed delivery lands in the outbox.
                    sendSynchronous(account, message);
                    for (MessagingListener l : listeners(listener)) {
                        l.sendPendingMessagesCompleted(account);
                    }
                } catch (Exception e) {
                    try {
                        // kept in the outbox, sent again from there
                        openLocal(account, account.getOutboxFolderName()).appendMessages(new Message[]{message});
                    } catch (MessagingException kept) {
                        android.util.Log.w("MessagingController", kept);
                    }
                    for (MessagingListener l : listeners(listener)) {
                        l.sendPendingMessagesFailed(account);
                    }
                }
            }
        });
    }

    /** Sends over SMTP and keeps a copy in the server's Sent folder. */
    private void sendSynchronous(Account account, Message message) throws Exception {
        // A new transport for each message, opened and closed around a single send.
        Transport transport = Transport.getInstance(account);
        try {
            transport.open();
            transport.sendMessage(message);
        } finally {
            // Closed even when the send threw, before the exception reaches the caller.
            transport.close();
        }
        // With no Sent folder set, no copy is kept and the send still succeeds.
        String sent = account.getSentFolderName();
        if (sent != null) {
            try {
                Folder f = Store.getRemoteInstance(account).getFolder(remoteName(account, sent));
                // The Sent folder is created on the server if missing, so the first send of a new
                // account can still file its copy.
                if (!f.exists()) {
                    f.create();
                }
                f.open(Folder.OpenMode.READ_WRITE);
                try {
                    f.appendMessages(new Message[]{message});
                } finally {
                    f.close();
                }
            } catch (Exception e) {
                // the mail is delivered; only the copy in the Sent folder is missing
                android.util.Log.w("MessagingController", e);
            }
        }
    }

    /**
     * Queued on the worker, so it never runs alongside a sync of the same account.
     */
    @Override
    public void sendPendingMessages(final Account account, final String uid, final MessagingListener listener) {
        put(new Runnable() {
            @Override
            public void run() {
                sendPendingMessagesSynchronous(account, uid, listener);
            }
        });
    }

    @Override
    public void sendPendingMessagesSynchronous(Account account, String uid, MessagingListener listener) {
        // One exception ends the whole run: earlier messages are sent and removed, while the
        // failing one and those after it stay in the outbox.
        try {
            LocalStore.LocalFolder outbox = openLocal(account, account.getOutboxFolderName());
            // Lists the outbox with getSimpleMessages, and then reads each message in full to send
            // it.
            for (Message m : outbox.getSimpleMessages(null)) {
                // A null uid sends the whole outbox; otherwise only the matching message is sent.
                if (uid != null && !uid.equals(m.getUid())) {
                    continue;
                }
                // The full stored message is sent when the store has one; the simple listing copy
                // is the fallback.
                Message full = outbox.getMessage(m.getUid());
                // sendSynchronous also files the copy in Sent, so a retried message ends up there
                // too.
                sendSynchronous(account, full != null ? full : m);
                // Removed only after sendSynchronous returned, so a failed send leaves the message
                // in the outbox to try again.
                m.destroy();
            }
            for (MessagingListener l : listeners(listener)) {
                l.sendPendingMessagesCompleted(account);
            }
        } catch (Exception e) {
            for (MessagingListener l : listeners(listener)) {
                l.sendPendingMessagesFailed(account);
            }
        }
    }

    /**
     * A draft is opened the same way as a message for reading.
     */
    @Override
    public void restoreDraft(Account account, String folder, String uid, MessagingListener listener) {
        // Delegates to loadMessageForView.
        loadMessageForView(account, folder, uid, listener);
    }

    // ------------------------------------------------------------------ account

    /**
     * An IMAP account is not on our HTTP mail server: the check logs in to its store and records 0;
     * a login that fails (wrong password, no server) is reported as failed.
     */
    @Override
    public void updateAccountIsOurServer(final Account account, final MessagingListener listener) {
        // The started callback is sent on the caller's thread, before the check is queued.
        for (MessagingListener l : listeners(listener)) {
            l.searchAccountOurServerStarted(account);
        }
        put(new Runnable() {
            @Override
            public void run() {
                try {
                    // checkSettings logs in with the stored settings; any exception counts as a
                    // failed check.
                    Store.getRemoteInstance(account).checkSettings();
                    // 0 is recorded only after a successful login, so a failed check leaves the
                    // stored value as it was.
                    account.setIsOurServer(0, Preferences.getPreferences(mContext));
                    for (MessagingListener l : listeners(listener)) {
                        l.searchAccountOurServerSucceed(account);
                    }
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.searchAccountOurServerFailed(account);
                    }
                }
            }
        });
    }

    /**
     * Does nothing and sends no callback, so a listener waiting for one never hears back.
     */
    @Override
    public void setSessionModeEnable(Account account, boolean enable, MessagingListener listener) {
        // threads are built locally for IMAP accounts; the server keeps no session mode
    }

    /**
     * The message and status are not used; only the handler hears back.
     */
    @Override
    public void setMeettingStatus(Account account, Message message, int meetingStatus, Handler handler) {
        // meeting replies are a function of our HTTP mail server: the read screen shows 14 as failed
        if (handler != null) {
            // A null handler means nothing is reported at all.
            handler.sendEmptyMessage(14);
        }
    }

    /**
     * Fails at once on the caller's thread, with no queued task; every listener gets the started
     * and failed callbacks back to back.
     */
    @Override
    public void getContactDetail(Account account, String email, MessagingListener listener) {
        for (MessagingListener l : listeners(listener)) {
            l.getContactDetailStarted(account);
            l.getContactDetailFailed(account, null, "IMAP servers keep no contact details");
        }
    }

    /**
     * Fails at once for every listener; nothing is stored and the server is not asked.
     */
    @Override
    public void setVip(Account account, String vipType, String email, String name, MessagingListener listener) {
        for (MessagingListener l : listeners(listener)) {
            l.setVipStarted(account);
            l.setVipFailed(account, false, "IMAP servers keep no VIP list");
        }
    }

    /**
     * Fails at once, like setVip, but passes true where setVip passes false.
     */
    @Override
    public void removeVip(Account account, String vipType, String email, MessagingListener listener) {
        for (MessagingListener l : listeners(listener)) {
            l.removeVipStarted(account);
            l.removeVipFailed(account, true, "IMAP servers keep no VIP list");
        }
    }

    /**
     * Does nothing; the server and protocol arguments are ignored.
     */
    @Override
    public void sendXClient(Account account, String server, String protocol) {
        // XCLIENT names the client to our own mail server; an IMAP server is not told
    }

}
