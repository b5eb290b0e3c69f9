/*
 * Carries every mail operation for an account over HTTP through HttpMailController and
 * BaseRequestControl requests, then writes the results into the account's LocalStore and tells the
 * listeners. Most operations build a ResultObserver and hand the request to withSession, which
 * logs in first when needed. Requests answer on their own callbacks, and heavier follow-up work is
 * moved onto the executor. mFolderIds, filled by storeFolders and createRemoteFolder, maps local
 * folder names to server fids for fidOf, which most requests need. A message's uid is its server
 * mid throughout.
 */
package com.evledex.thinkmail.lib.controller.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.MessageContentControl;
import com.evledex.thinkmail.lib.httpmail.control.RemoveVipControl;
import com.evledex.thinkmail.lib.httpmail.control.SetVipControl;
import com.evledex.thinkmail.lib.httpmail.control.entity.FolderInfo;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachment;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.internet.MimeBodyPart;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.lib.forward.HttpFileUploadUtil;
import com.evledex.thinkmail.lib.helper.HtmlConverter;
import com.evledex.thinkmail.lib.mail.store.LocalHttpStore;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.provider.CacheAttachInfo;
import com.evledex.thinkmail.lib.provider.CacheInfoManager;
import com.evledex.thinkmail.lib.provider.CacheMessageInfo;
import com.evledex.thinkmail.lib.search.SearchRemoteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * IMessagingController for accounts on our own mail server: every operation goes through the
 * server's HTTP API (HttpMailController and its BaseRequestControl requests) and the results are
 * kept in the account's LocalStore, whose folders the screens read. Message uids are the server's
 * mids; folders are mapped to the server's fids.
 */
public class HttpMessagingController extends BaseMessagingController {

    /**
     * The single shared controller, created lazily under the class lock in getInstance.
     */
    private static HttpMessagingController instance;


    /**
     * Obtained once in the constructor; later getInstance calls replace only mContext, not this.
     */
    private final HttpMailController mHttp;
    /** account uuid -> local folder name -> server fid */
    private final Map<String, Map<String, Integer>> mFolderIds = new ConcurrentHashMap<String, Map<String, Integer>>();

    /**
     * A cached pool: every queued operation gets a thread at once, so operations run in parallel
     * with no ordering between them.
     */
    private HttpMessagingController(Context context) {
        super(context, Executors.newCachedThreadPool());
        mHttp = HttpMailController.getInstance(mContext);
    }

    /**
     * Synchronized, so two first calls cannot build two controllers.
     */
    public static synchronized HttpMessagingController getInstance(Context context) {
        if (instance == null) {
            instance = new HttpMessagingController(context);
        } else if (context.getApplicationContext() != null) {
            // the application the caller runs in (a new one after a restart of the process)
            instance.mContext = context.getApplicationContext();
        }
        return instance;
    }

    static String messageOf(Exception e) {
        // Logs the full exception with its stack trace, then returns the same text the base
        // version gives.
        android.util.Log.w("HttpMessagingController", e);
        return BaseMessagingController.messageOf(e);
    }

    /** Observer that receives the request's final Result (progress Results are skipped). */
    private abstract static class ResultObserver implements Observer {
        /**
         * Final, so subclasses see only onSuccess and onFailure; the data of every notification
         * must be a Result, or the cast throws.
         */
        @Override
        public final void update(Observable observable, Object data) {
            BaseRequestControl.Result r = (BaseRequestControl.Result) data;
            // A successful Result whose message starts "process:" is a progress report, not the
            // end, so it reaches neither callback; onSuccess fires once with the final Result.
            if (r.isSuc() && r.getMsg() != null && r.getMsg().startsWith("process:")) {
                return;
            }
            if (r.isSuc()) {
                onSuccess(r);
            } else {
                // A failure with no message is passed on as an empty string, so onFailure never
                // gets null.
                onFailure(r.getMsg() == null ? "" : r.getMsg());
            }
        }

        abstract void onSuccess(BaseRequestControl.Result r);

        abstract void onFailure(String message);
    }

    /**
     * Runs the request once the account has a session: an account that never logged in logs in
     * first, and a failed login is reported to the observer instead.
     */
    private void withSession(final Account account, final ResultObserver observer, final Runnable request) {
        // When LibCommon.isNevelLogin is false for the address, the request runs at once on the
        // calling thread; otherwise it runs only from the login callback.
        if (!LibCommon.isNevelLogin(mContext, account.getEmail())) {
            request.run();
            return;
        }
        // Login can end in two ways, a listener callback or the password-change broadcast;
        // whichever sets this first wins, so the observer hears exactly one outcome.
        final java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        // Registered before the login starts, so a broadcast sent during the login is not missed.
        final android.content.BroadcastReceiver refused = onPasswordRefused(account, answered, new Runnable() {
            @Override
            public void run() {
                observer.onFailure("password refused");
            }
        });
        // Each login callback unregisters the receiver first, so it does not stay registered after
        // the login is answered.
        mHttp.requestLogin(mContext, account, new LoginRequestListener() {
            @Override
            public void onLoginResponse(HashMap<String, String> map) {
                forget(refused);
                // getAndSet returns the old value: true means the broadcast already reported a
                // refusal, so the request must not run as well.
                if (answered.getAndSet(true)) {
                    return;
                }
                // A response without a sid is a refused login; its summary, or an empty string,
                // goes to onFailure.
                if (TextUtils.isEmpty(map.get("sid"))) {
                    observer.onFailure(map.get("summary") == null ? "" : map.get("summary"));
                } else {
                    request.run();
                }
            }

            @Override
            public void onLoginErrorResponse(VolleyError error) {
                forget(refused);
                if (!answered.getAndSet(true)) {
                    observer.onFailure(error.getMessage() == null ? "" : error.getMessage());
                }
            }

            @Override
            public void onLoginSpNeedVerifyCode() {
                forget(refused);
                if (!answered.getAndSet(true)) {
                    observer.onFailure("verify code needed");
                }
            }
        });
    }

    /**
     * A login that LoginRequest answers only with the password-change broadcast (a saved account
     * whose password the server refused) runs onRefused once, like a refused login.
     */
    private android.content.BroadcastReceiver onPasswordRefused(final Account account,
            final java.util.concurrent.atomic.AtomicBoolean answered, final Runnable onRefused) {
        // Captured as a local so the receiver unregisters from the context it was registered with,
        // even if getInstance later replaces mContext.
        final Context context = mContext;
        android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, android.content.Intent intent) {
                // The broadcast carries the address under "account"; only a case-insensitive match
                // for this account counts, so another account's refusal is ignored.
                if (account.getEmail() != null && account.getEmail().equalsIgnoreCase(intent.getStringExtra("account"))) {
                    try {
                        // Unregisters itself on the first match; the catch covers a login callback
                        // that has already called forget.
                        context.unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                        // already removed
                    }
                    // Runs onRefused only if no login callback has answered yet.
                    if (!answered.getAndSet(true)) {
                        onRefused.run();
                    }
                }
            }
        };
        // Listens for LibCommon.PASSWORD_CHANGE_ACTION, the broadcast LoginRequest sends for a
        // refused saved password.
        android.content.IntentFilter filter = new android.content.IntentFilter(LibCommon.PASSWORD_CHANGE_ACTION);
        // From Android 13 a receiver registered at runtime needs an exported flag;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    /**
     * Unregistering twice throws IllegalArgumentException; it is caught because the receiver may
     * already have removed itself.
     */
    private void forget(android.content.BroadcastReceiver receiver) {
        try {
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // already removed
        }
    }

    // ------------------------------------------------------------------ folders

    /** The local name of a server folder: built-in folders take the account's folder names. */
    private String localName(Account account, FolderInfo info) {
        // For example, the server's inbox fid gives account.getInboxFolderName(), while a user
        // folder keeps the server's name.
        String name = accountFolderName(account, info);
        return name != null ? name : info.getName();
    }

    private static String accountFolderName(Account account, FolderInfo info) {
        // Mapped by fid: DELETE_FOLDER becomes the trash folder and TRASH_FOLDER the spam folder;
        // fidOf keeps the same pairing in reverse, so names go both ways.
        switch (info.getFid()) {
            case FolderInfo.INBOX_FOLDER:
                return account.getInboxFolderName();
            case FolderInfo.DRAFTS_FOLDER:
                return account.getDraftsFolderName();
            case FolderInfo.SENT_FOLDER:
                return account.getSentFolderName();
            case FolderInfo.DELETE_FOLDER:
                return account.getTrashFolderName();
            case FolderInfo.TRASH_FOLDER:
                return account.getSpamFolderName();
            default:
                return info.getName();
        }
    }

    /** The server fid of a local folder, or -1 when the folder is not on the server. */
    int fidOf(Account account, String folderName) {
        // A null name is treated as a folder not on the server.
        if (folderName == null) {
            return -1;
        }
        // First looks in the map of the latest folder list, which also knows user folders and
        // their fids.
        Map<String, Integer> ids = mFolderIds.get(account.getUuid());
        if (ids != null && ids.containsKey(folderName)) {
            return ids.get(folderName);
        }
        // Next the account's built-in folder names, plus "INBOX" in any case, which map to fixed
        // fids even before any folder list.
        if (folderName.equals(account.getInboxFolderName()) || "INBOX".equalsIgnoreCase(folderName)) {
            return FolderInfo.INBOX_FOLDER;
        } else if (folderName.equals(account.getDraftsFolderName())) {
            return FolderInfo.DRAFTS_FOLDER;
        } else if (folderName.equals(account.getSentFolderName())) {
            return FolderInfo.SENT_FOLDER;
        } else if (folderName.equals(account.getTrashFolderName())) {
            return FolderInfo.DELETE_FOLDER;
        } else if (folderName.equals(account.getSpamFolderName())) {
            return FolderInfo.TRASH_FOLDER;
        }
        // Last, a stored folder with a nonzero type came from the server and stores its fid as its
        // row id; a missing folder, a type of 0 or any error gives -1.
        try {
            // folders listed from the server carry its fid as id and its type (0: a local folder)
            LocalStore.LocalFolder folder = account.getLocalStore().getFolder(folderName);
            if (!folder.exists()) {
                return -1;
            }
            folder.open(Folder.OpenMode.READ_ONLY);
            return folder.getType() != 0 ? (int) folder.getId() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void listFolders(final Account account, final boolean refreshRemote, final MessagingListener listener) {
        for (MessagingListener l : listeners(listener)) {
            l.listFoldersStarted(account);
        }
        // The stored list is reported as is, with no network call and no login.
        if (!refreshRemote) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Folder[] folders = localFolders(account);
                        for (MessagingListener l : listeners(listener)) {
                            l.listFolders(account, folders);
                            l.listFoldersFinished(account);
                        }
                    } catch (Exception e) {
                        for (MessagingListener l : listeners(listener)) {
                            l.listFoldersFailed(account, e.getMessage());
                        }
                    }
                }
            });
            return;
        }
        final ResultObserver observer = new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                try {
                    FolderInfo[] infos = (FolderInfo[]) r.getData();
                    // A null data array counts as an empty list, so storeFolders still removes
                    // server folders that are gone.
                    storeFolders(account, infos == null ? new FolderInfo[0] : infos);
                    Folder[] folders = localFolders(account);
                    for (MessagingListener l : listeners(listener)) {
                        l.listFolders(account, folders);
                        l.listFoldersFinished(account);
                    }
                } catch (Exception e) {
                    onFailure(messageOf(e));
                }
            }

            @Override
            void onFailure(String message) {
                for (MessagingListener l : listeners(listener)) {
                    l.listFoldersFailed(account, message);
                }
            }
        };
        // The server's folder list is fetched only after withSession has a session; failures reach
        // listFoldersFailed through the observer.
        withSession(account, observer, new Runnable() {
            @Override
            public void run() {
                mHttp.requestGetAllFolers(mContext, account, observer);
            }
        });
    }

    /** Creates the server's folders locally and remembers their fids. */
    private void storeFolders(Account account, FolderInfo[] infos) throws MessagingException {
        // Built from scratch on every list, so names the server no longer lists drop out of fidOf.
        Map<String, Integer> ids = new ConcurrentHashMap<String, Integer>();
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        LocalStore store = account.getLocalStore();
        for (FolderInfo info : infos) {
            String name = localName(account, info);
            // Recorded under the local name, which is the key fidOf looks up.
            ids.put(name, info.getFid());
            LocalStore.LocalFolder byId = store.getFolderById(info.getFid());
            // Another folder already holds this fid as its row id under a different name, so
            // creating one with the same id would clash.
            boolean idTaken = byId != null && !byId.getName().equals(name);
            // When that holder came from the server (type set) and the store is a LocalHttpStore,
            // it is renamed in place, keeping its messages; for example, fid 42 stored as
            // "Projects" and now listed as "Work" becomes "Work".
            if (idTaken && byId.getType() != 0 && store instanceof LocalHttpStore) {
                // a server folder renamed on the server
                ((LocalHttpStore) store).updateFolderName(info.getFid(), name);
                idTaken = false;
            }
            LocalStore.LocalFolder folder = store.getFolder(name);
            // Creates the folder only when no folder has the name and the fid is free; a clash
            // that cannot be renamed skips creation, and the open below works on a folder that
            // does not exist.
            if (!folder.exists() && !idTaken) {
                // local folders carry the server's fid as their id, and its type, parent and colour
                folder.create(info.getFid(), info.getType(), info.getParentId(), info.getLocation(),
                        String.valueOf(info.getFolderColor()));
            }
            // Sort position and server count are refreshed on every list, even for folders that
            // already exist.
            folder.open(Folder.OpenMode.READ_WRITE);
            folder.setmSort_location(info.getLocation());
            // Folders without stats keep their old server count and are left out of the unread
            // report.
            if (info.getStats() != null) {
                folder.setServerMessageCount(info.getStats().getMessageCount());
                counts.put(name, info.getStats().getUnreadMessageCount());
            }
            folder.save();
        }
        // folders that came from the server (type set) and are gone there are removed here too
        for (LocalStore.LocalFolder folder : store.getPersonalNamespaces(false)) {
            // Folders with type 0 exist only on the phone and are never removed here.
            folder.open(Folder.OpenMode.READ_ONLY);
            if (folder.getType() != 0 && !ids.containsKey(folder.getName())) {
                folder.delete(true);
            }
        }
        // Replaces the account's whole fid map at once, so fidOf never sees half of one list and
        // half of another.
        mFolderIds.put(account.getUuid(), ids);
        // Only registered listeners get the counts, because storeFolders has no call listener to
        // add.
        for (MessagingListener l : listeners(null)) {
            l.folderStateCountChanged(account, counts);
        }
    }

    @Override
    public void createRemoteFolder(final Account account, final MessagingListener listener, final String folderName, final int rowId) {
        // rowId carries the colour id: 255 makes a folder, any other value a label of that colour
        final ResultObserver observer = new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                try {
                    // The server answers with the new folder's fid.
                    int fid = (Integer) r.getData();
                    // The account may have no map yet when no folder list has run; one is created
                    // so fidOf finds the new folder at once.
                    Map<String, Integer> ids = mFolderIds.get(account.getUuid());
                    if (ids == null) {
                        ids = new ConcurrentHashMap<String, Integer>();
                        mFolderIds.put(account.getUuid(), ids);
                    }
                    ids.put(folderName, fid);
                    // as CreateFolderControl asks the server: colour 255 is a folder (type 3), else a label (type 5)
                    LocalStore.LocalFolder folder = account.getLocalStore().getFolder(folderName);
                    // An existing local folder of that name is kept as it is; only the fid map is
                    // updated.
                    if (!folder.exists()) {
                        folder.create(fid, rowId == 255 ? 3 : 5, 0, rowId == 255 ? 10001 : 30001,
                                rowId == 255 ? "0" : String.valueOf(rowId));
                    }
                    for (MessagingListener l : listeners(listener)) {
                        l.createRemoteFolderFinished(account);
                    }
                } catch (Exception e) {
                    onFailure(messageOf(e));
                }
            }

            @Override
            void onFailure(String message) {
                for (MessagingListener l : listeners(listener)) {
                    l.createRemoteFolderFailed(account, message);
                }
            }
        };
        withSession(account, observer, new Runnable() {
            @Override
            public void run() {
                mHttp.requestCreateFolder(mContext, account, observer, folderName, rowId);
            }
        });
    }

    @Override
    public void renameRemoteFolder(final Account account, final MessagingListener listener, final String oldName, final String newName) {
        // The fid is looked up under the old name before the request, since the map entry changes
        // on success.
        final int fid = fidOf(account, oldName);
        final ResultObserver observer = new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                Map<String, Integer> ids = mFolderIds.get(account.getUuid());
                // The entry is moved only when the old name was in the map; the local folder
                // itself takes the new name when storeFolders finds the fid under it on a later
                // list.
                if (ids != null && ids.remove(oldName) != null) {
                    ids.put(newName, fid);
                }
                for (MessagingListener l : listeners(listener)) {
                    l.renameRemoteFolderFinished(account);
                }
            }

            @Override
            void onFailure(String message) {
                for (MessagingListener l : listeners(listener)) {
                    l.renameRemoteFolderFailed(account, message);
                }
            }
        };
        withSession(account, observer, new Runnable() {
            @Override
            public void run() {
                mHttp.requestModifyFolderInfo(mContext, account, observer, fid, newName);
            }
        });
    }

    @Override
    public void deleteRemoteFolder(final Account account, final MessagingListener listener, final String folder, final int rowId) {
        // Looked up before the request, because the map entry and the local folder are removed on
        // success.
        final int fid = fidOf(account, folder);
        final ResultObserver observer = new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                try {
                    Map<String, Integer> ids = mFolderIds.get(account.getUuid());
                    if (ids != null) {
                        ids.remove(folder);
                    }
                    // Deletes the stored folder along with its messages.
                    account.getLocalStore().getFolder(folder).delete(true);
                } catch (Exception e) {
                    // the folder is gone on the server; a local leftover is removed by the next list
                }
                for (MessagingListener l : listeners(listener)) {
                    // Listeners get the server fid and the rowId the caller passed.
                    l.deleteRemoteFolderFinished(account, fid, rowId);
                }
            }

            @Override
            void onFailure(String message) {
                for (MessagingListener l : listeners(listener)) {
                    l.deleteRemoteFolderFailed(account, message);
                }
            }
        };
        withSession(account, observer, new Runnable() {
            @Override
            public void run() {
                mHttp.requestDeleteFolder(mContext, account, observer, fid, rowId);
            }
        });
    }

    // ------------------------------------------------------------------ synchronize

    @Override
    public void synchronizeMailbox(final Account account, final String folder, final MessagingListener listener, final Folder remoteFolder) {
        // A folder not on the server gives -1 here.
        final int fid = fidOf(account, folder);
        // the flagged and to-do views: the server's mail with that mark, in any folder
        final String mark = folder.equals(account.getStarFolderName()) ? "starFlag"
                : folder.equals(account.getTodoFolderName()) ? "taskFlag" : null;
        // Started is reported even for the local-only case, which finishes at once below.
        for (MessagingListener l : listeners(listener)) {
            l.synchronizeMailboxStarted(account, folder);
        }
        // Only resends; it does not return, so the outbox, usually not on the server, then
        // finishes through the local-only branch.
        if (folder.equals(account.getOutboxFolderName())) {
            // the outbox holds the mail whose sending failed: it is sent again
            sendPendingMessages(account, null, listener);
        }
        // A star or to-do view has no fid but is fetched by its mark, so only a folder with
        // neither skips the server.
        if (fid < 0 && mark == null) {
            // a purely local folder (outbox and the like): nothing to fetch
            for (MessagingListener l : listeners(listener)) {
                l.synchronizeMailboxFinished(account, folder, 0, 0);
            }
            return;
        }
        final ResultObserver observer = new ResultObserver() {
            @Override
            void onSuccess(final BaseRequestControl.Result r) {
                // The mids answer is handled on the executor because syncMids writes to the store
                // and starts another request.
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        syncMids(account, folder, mark, listener, r);
                    }
                });
            }

            @Override
            void onFailure(String message) {
                for (MessagingListener l : listeners(listener)) {
                    l.synchronizeMailboxFailed(account, folder, message);
                }
            }
        };
        withSession(account, observer, new Runnable() {
            @Override
            public void run() {
                // A mark query asks with folder "0", so the server returns marked mail from every
                // folder.
                mHttp.requestNewMailMids(mContext, account, mark == null ? String.valueOf(fid) : "0", 0, mark, observer);
            }
        });
    }

    /**
     * Fetches the headers of the server's newest mids: new messages are stored, and the flags of
     * messages already held are brought up to date.
     */
    private void syncMids(final Account account, final String folder, final String mark, final MessagingListener listener, BaseRequestControl.Result r) {
        try {
            // The server's message count applies to a real folder; a mark view reports 0, which
            // also keeps synchronizeMailboxHasMore false.
            final int total = mark == null ? r.getMessageCount() : 0;
            LocalStore.Mid[] mids = (LocalStore.Mid[]) r.getData();
            final LocalStore.LocalFolder local = openLocal(account, folder);
            // The set of newest mids the server returned; duplicates collapse.
            final HashSet<String> window = new HashSet<String>();
            if (mids != null) {
                for (LocalStore.Mid mid : mids) {
                    window.add(mid.getMid());
                }
            }
            for (MessagingListener l : listeners(listener)) {
                l.synchronizeMailboxHeadersStarted(account, folder);
            }
            // No mids means the server folder is empty: removeGone with null destroys every stored
            // message except local-only ones.
            if (window.isEmpty()) {
                removeGone(local, null);
                finishSync(account, folder, listener, local, total, 0);
                return;
            }
            // Fetches the headers of exactly the mids in the window.
            mHttp.requestListMessages(mContext, account, window, new ResultObserver() {
                @Override
                void onSuccess(BaseRequestControl.Result r2) {
                    try {
                        LocalStore.HttpMimeMessage[] headers = (LocalStore.HttpMimeMessage[]) r2.getData();
                        List<Message> added = new ArrayList<Message>();
                        if (headers != null) {
                            for (LocalStore.HttpMimeMessage h : headers) {
                                // a marked mail is kept in the folder it is in on the server
                                LocalStore.LocalFolder home = mark == null ? local : account.getLocalStore().getFolderById(h.getFid());
                                // The message is looked up by mid in its home folder; a mark view
                                // whose home folder is not stored leaves known null and home null,
                                // so the header is skipped.
                                LocalStore.LocalMessage known = home == null ? null : home.getMessage(h.getMid());
                                // New mail for this folder is collected and appended in one call
                                // below rather than one by one.
                                if (known == null && home == local) {
                                    added.add(h);
                                } else if (known == null && home != null) {
                                    home.appendMessages(new Message[]{h});
                                } else if (known != null) {
                                    applyFlags(known, h);
                                }
                            }
                        }
                        if (!added.isEmpty()) {
                            local.appendMessages(added.toArray(new Message[added.size()]));
                        }
                        // Run after appending, so the messages just added are in the server set
                        // and stay.
                        removeGone(local, headers);
                        for (MessagingListener l : listeners(listener)) {
                            // The count is passed as both the done and the total value, so
                            // progress shows complete.
                            l.synchronizeMailboxHeadersProgress(account, folder, added.size(), added.size());
                        }
                        // Reports the number of new messages, which also drives the new-mail
                        // notification.
                        finishSync(account, folder, listener, local, total, added.size());
                    } catch (Exception e) {
                        onFailure(messageOf(e));
                    }
                }

                @Override
                void onFailure(String message) {
                    for (MessagingListener l : listeners(listener)) {
                        l.synchronizeMailboxFailed(account, folder, message);
                    }
                }
            });
        } catch (Exception e) {
            // Store errors before the headers request, such as opening the folder, end here with
            // the exception's own message.
            for (MessagingListener l : listeners(listener)) {
                l.synchronizeMailboxFailed(account, folder, e.getMessage());
            }
        }
    }

    private void finishSync(Account account, String folder, MessagingListener listener, LocalStore.LocalFolder local,
                            int total, int newMessages) throws MessagingException {
        // Counted before the new server count is saved; held < total means the server has older
        // mail to page in, for example 35 held of 120 gives true.
        int held = local.getMessageCount();
        local.setServerMessageCount(total);
        // Called on every sync, even with 0 new messages.
        NewMailNotifier.notifyNewMail(mContext, account, folder, newMessages);
        for (MessagingListener l : listeners(listener)) {
            l.synchronizeMailboxHeadersFinished(account, folder, total, newMessages);
            l.synchronizeMailboxFinished(account, folder, total, newMessages);
            // Has-more is reported after finished.
            l.synchronizeMailboxHasMore(account, folder, held < total);
        }
    }

    /**
     * Removes stored messages that the server no longer has: within the time the server's newest
     * messages span (all of the folder when they are all of it, or when it is empty: null).
     */
    private static void removeGone(LocalStore.LocalFolder local, LocalStore.HttpMimeMessage[] newest)
            throws MessagingException {
        // The mids of the newest messages, plus the oldest sent time among them in milliseconds.
        HashSet<String> onServer = new HashSet<String>();
        // Starts at the largest long, so with no dated message, oldest stays there and only a
        // full-folder pass removes anything.
        long oldest = Long.MAX_VALUE;
        if (newest != null) {
            for (LocalStore.HttpMimeMessage m : newest) {
                onServer.add(m.getMid());
                if (m.getSentDate() != null) {
                    oldest = Math.min(oldest, m.getSentDate().getTime());
                }
            }
        }
        // fewer than the 20 newest asked for (ListNewMessageUidsControl) means the whole folder
        boolean whole = newest == null || newest.length < 20;
        // Reads the stored messages without their bodies.
        for (Message m : local.getSimpleMessages(null)) {
            String uid = m.getUid();
            // A message the server listed, or one kept only on the phone, is never removed.
            if (onServer.contains(uid) || isLocalOnly(uid)) {
                continue;
            }
            // In a full folder any unlisted message is removed; otherwise only those sent after
            // the oldest listed one. For example, if the 20 newest reach back to a Monday, an
            // unlisted message from Tuesday is gone on the server, while one from Sunday lies
            // outside the window and stays.
            if (whole || (m.getSentDate() != null && m.getSentDate().getTime() > oldest)) {
                m.destroy();
            }
        }
    }

    /** Copies the server's read, star and to-do flags onto a stored message. */
    private static void applyFlags(LocalStore.LocalMessage local, LocalStore.HttpMimeMessage server) throws MessagingException {
        // Read and star flags are set only where they differ, so unchanged messages are not
        // written.
        for (Flag flag : new Flag[]{Flag.SEEN, Flag.FLAGGED}) {
            if (local.isSet(flag) != server.isSet(flag)) {
                local.setFlag(flag, server.isSet(flag));
            }
        }
        LocalStore.LocalFolder folder = (LocalStore.LocalFolder) local.getFolder();
        LocalStore store = folder.getAccount().getLocalStore();
        // The to-do state is held apart from the flags, in the store's own table.
        int task = server.getHttpFlags().getTaskFlag();
        // Looked up by uid and folder id, but written by mid, which is the same value since uids
        // are server mids.
        if (store.getMessageTodoStatus(local.getUid(), 0, folder.getId()) != task) {
            ArrayList<String> mid = new ArrayList<String>();
            mid.add(server.getMid());
            store.updateMessageTodoStatus(mid, task);
        }
    }

    @Override
    public void loadMoreMessages(final Account account, final String folder, final MessagingListener listener) {
        // The fid is resolved on the caller's thread, before any callback.
        final int fid = fidOf(account, folder);
        for (MessagingListener l : listeners(listener)) {
            l.synchronizeMoreMailboxStarted(account, folder);
        }
        // The oldest stored sent time, in seconds as the request takes it.
        long oldest = Long.MAX_VALUE;
        try {
            // Reading the folder here happens on the caller's thread, not the executor.
            for (Message m : openLocal(account, folder).getSimpleMessages(null)) {
                if (m.getSentDate() != null) {
                    oldest = Math.min(oldest, m.getSentDate().getTime() / 1000);
                }
            }
        } catch (Exception e) {
            // an empty folder pages from the newest message
        }
        // An empty folder asks for mail before now plus one second, so the newest message is
        // included.
        final long before = oldest == Long.MAX_VALUE ? System.currentTimeMillis() / 1000 + 1 : oldest;
        final ResultObserver observer = new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                try {
                    LocalStore.HttpMimeMessage[] more = (LocalStore.HttpMimeMessage[]) r.getData();
                    // A null answer counts as zero messages, and nothing is appended.
                    int n = more == null ? 0 : more.length;
                    if (n > 0) {
                        openLocal(account, folder).appendMessages(more);
                    }
                    for (MessagingListener l : listeners(listener)) {
                        // Reports the server's count and the number of messages this page brought.
                        l.synchronizeMoreMailboxFinished(account, folder, r.getMessageCount(), n);
                    }
                } catch (Exception e) {
                    onFailure(messageOf(e));
                }
            }

            @Override
            void onFailure(String message) {
                for (MessagingListener l : listeners(listener)) {
                    l.synchronizeMoreMailboxFailed(account, folder, message);
                }
            }
        };
        withSession(account, observer, new Runnable() {
            @Override
            public void run() {
                mHttp.requestMoreMail(mContext, account, String.valueOf(fid), before, observer);
            }
        });
    }

    @Override
    public void syncFlagDeleteMessageList(final Account account, final LocalStore.LocalFolder remoteFolder, final HashSet<String> flagDeleteUidList) {
        // Asks the server for the headers of just these uids, to learn which still exist and their
        // flags.
        mHttp.requestListMessages(mContext, account, flagDeleteUidList, new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                try {
                    LocalStore.HttpMimeMessage[] onServer = (LocalStore.HttpMimeMessage[]) r.getData();
                    // Starts from all asked uids; those the server returns are taken out, leaving
                    // those gone on the server.
                    HashSet<String> gone = new HashSet<String>(flagDeleteUidList);
                    if (onServer != null) {
                        for (LocalStore.HttpMimeMessage m : onServer) {
                            // Present messages also get their flags copied from the server.
                            gone.remove(m.getMid());
                            LocalStore.LocalMessage local = remoteFolder.getMessage(m.getMid());
                            if (local != null) {
                                applyFlags(local, m);
                            }
                        }
                    }
                    // Remaining uids are destroyed locally, except local-only ones the server
                    // never held.
                    for (String uid : gone) {
                        LocalStore.LocalMessage local = remoteFolder.getMessage(uid);
                        // A uid no longer stored is skipped.
                        if (local != null && !isLocalOnly(uid)) {
                            local.destroy();
                        }
                    }
                } catch (Exception e) {
                    // the next refresh tries again
                }
            }

            @Override
            void onFailure(String message) {
            }
        });
    }

    // ------------------------------------------------------------------ reading

    @Override
    public void loadMessageForViewRemote(final Account account, final String folder, final String uid, final MessagingListener listener) {
        // Started is reported here because fetchBody, unlike loadMessageForView, does not report
        // it.
        for (MessagingListener l : listeners(listener)) {
            l.loadMessageForViewStarted(account, folder, uid);
        }
        // Goes to the server even when the message is fully stored.
        fetchBody(account, folder, uid, listener);
    }

    /** Reads the message from the server (mbox:readMessage), stores it and reports it. */
    @Override
    void fetchBody(final Account account, final String folder, final String uid,
                   final MessagingListener listener) {
        // -1 for a folder not on the server; it is sent as the fid all the same.
        int fid = fidOf(account, folder);
        // mbox:readMessage as HttpMailController.requestMessageContent sends it; the parse also
        // keeps the body ("html"/"text" content), which the message fields alone do not hold
        BaseRequestControl brc = new MessageContentControl(mContext, account) {
            @Override
            public Object parseData(String data) {
                // The base parse builds the message from the JSON; the same text is then read
                // again for the body and for the cache.
                Object parsed = super.parseData(data);
                if (parsed instanceof LocalStore.HttpMimeMessage) {
                    // Order matters: setBody fills the body before cacheBody records it and before
                    // the observer stores the message.
                    setBody((LocalStore.HttpMimeMessage) parsed, data);
                    cacheBody((LocalStore.HttpMimeMessage) parsed, data);
                }
                return parsed;
            }
        };
        // The request's function and session id; the body names the folder fid and the mid.
        brc.addGetParam("func", "mbox:readMessage");
        brc.addGetParam("sid", LibCommon.buildHttpSid(mContext, account.getEmail()));
        brc.setBodyParams(String.valueOf(fid), uid);
        brc.addObserver(new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                try {
                    // The parsed message, with the body setBody gave it when the content could be
                    // read.
                    LocalStore.HttpMimeMessage body = (LocalStore.HttpMimeMessage) r.getData();
                    LocalStore.LocalFolder local = openLocal(account, folder);
                    // Marked as fully downloaded before storing, so the next loadMessageForView
                    // serves it from the store.
                    body.setFlag(Flag.X_DOWNLOADED_FULL, true);
                    local.appendMessages(new Message[]{body});
                    // Read back from the store so listeners get the stored copy; the parsed
                    // message is used only when it cannot be found.
                    Message stored = local.getMessage(uid);
                    if (stored == null) {
                        stored = body;
                    } else {
                        // A message fetched from the store carries headers only until its body is
                        // loaded.
                        loadBody(local, stored);
                    }
                    for (MessagingListener l : listeners(listener)) {
                        l.loadMessageForViewHeadersAvailable(account, folder, uid, stored);
                        l.loadMessageForViewBodyAvailable(account, folder, uid, stored);
                        l.loadMessageForViewFinished(account, folder, uid, stored);
                    }
                } catch (Exception e) {
                    fail(e);
                }
            }

            @Override
            void onFailure(String message) {
                fail(new MessagingException(message));
            }

            private void fail(Throwable t) {
                for (MessagingListener l : listeners(listener)) {
                    l.loadMessageForViewFailed(account, folder, uid, t);
                }
            }
        });
        // Sends the request and returns; every result arrives through the observer.
        brc.sendRequest();
    }

    /**
     * Puts the readMessage content (HTML, else plain text) into the message as its body, with a
     * part for each attachment the server lists (its data is fetched by loadAttachment; the part's
     * X-Android-Attachment-StoreData keeps the server's offset, encoding, type and size).
     */
    private static void setBody(LocalStore.HttpMimeMessage message, String json) {
        try {
            // Trimmed first, since whitespace around the response would otherwise stop JSONObject
            // parsing.
            org.json.JSONObject o = new org.json.JSONObject(json.trim());
            org.json.JSONObject html = o.optJSONObject("html");
            org.json.JSONObject text = o.optJSONObject("text");
            String content;
            String type;
            // HTML wins only when its content is not empty; an empty HTML part falls back to the
            // text part.
            if (html != null && html.optString("content").length() > 0) {
                content = html.optString("content");
                type = "text/html";
            } else if (text != null) {
                content = text.optString("content");
                type = "text/plain";
            } else {
                // With neither part the message keeps its headers only.
                return;
            }
            org.json.JSONArray attachments = o.optJSONArray("attachments");
            // Without attachments the body is the text alone, with its type as the message's
            // content type.
            if (attachments == null || attachments.length() == 0) {
                message.setBody(new TextBody(content));
                message.setHeader("Content-Type", type + "; charset=utf-8");
                return;
            }
            // With attachments, a multipart holds the text first and then one part per attachment.
            MimeMultipart mp = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart(new TextBody(content));
            textPart.setHeader("Content-Type", type + "; charset=utf-8");
            mp.addBodyPart(textPart);
            for (int i = 0; i < attachments.length(); i++) {
                org.json.JSONObject a = attachments.getJSONObject(i);
                // Double quotes are stripped so the name cannot break the quoted name and filename
                // parameters.
                String name = a.optString("fileName").replace("\"", "");
                MimeBodyPart part = new MimeBodyPart(null, a.optString("contentType", "application/octet-stream")
                        + "; name=\"" + name + "\"");
                // fileRealSize when present, else fileSize; loadAttachment reads this size back
                // from the disposition.
                int size = a.optInt("fileRealSize", a.optInt("fileSize"));
                part.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"; size=" + size);
                // the download parameters as AttachInfoView.loadDownloadParam reads them
                part.setHeader("X-Android-Attachment-StoreData", a.optInt("fileOffSet") + ";" + a.optInt("encoding")
                        + ";" + a.optString("contentType", "application/octet-stream") + ";" + size);
                // The part has no body; loadAttachment downloads the data later using the
                // StoreData header.
                mp.addBodyPart(part);
            }
            message.setBody(mp);
        } catch (Exception e) {
            // headers only
        }
    }

    /** Records the fetched body in the body cache (CacheProvider) that settings' "clear cache" measures. */
    private void cacheBody(LocalStore.HttpMimeMessage message, String json) {
        try {
            CacheInfoManager cache = CacheInfoManager.getInstance(mContext);
            // A message already cached is not recorded again, so refetching adds no duplicate.
            if (cache.isCacheMessageExist(message.getUid())) {
                return;
            }
            org.json.JSONObject o = new org.json.JSONObject(json.trim());
            CacheMessageInfo info = new CacheMessageInfo();
            info.setUid(message.getUid());
            info.setSubject(message.getSubject());
            info.setTo(o.optString("to"));
            info.setCc(o.optString("cc"));
            // Stores null for a part the response lacks, not an empty string.
            info.setHtmlContent(o.has("html") ? o.getJSONObject("html").optString("content") : null);
            info.setTextContent(o.has("text") ? o.getJSONObject("text").optString("content") : null);
            // A message without an internal date is cached with date 0.
            info.setDate(message.getInternalDate() == null ? 0 : message.getInternalDate().getTime());
            cache.saveCacheMessage(info);
        } catch (Exception e) {
            // not cached
        }
    }

    /**
     * Downloads an attachment with attach:download (as HttpMailController.requestAttachment asks
     * for it) into the local store's file for that attachment; progress is reported in percent.
     */
    @Override
    public Request loadAttachment(final Account account, final Message message, final Part part,
                                  final Object tag, final MessagingListener listener) {
        // Started is reported before the request is built, so a setup failure is preceded by
        // started too.
        for (MessagingListener l : listeners(listener)) {
            l.loadAttachmentStarted(account, message, part, tag, true);
        }
        try {
            // Only a stored attachment part can be downloaded; any other Part type fails the cast
            // and ends in loadAttachmentFailed.
            final LocalStore.LocalAttachmentBodyPart attachment = (LocalStore.LocalAttachmentBodyPart) part;
            String disposition = MimeUtility.unfoldAndDecode(attachment.getDisposition());
            String name = MimeUtility.getHeaderParameter(disposition, "filename");
            String size = MimeUtility.getHeaderParameter(disposition, "size");
            // StoreData is "offset;encoding;type;size" as setBody wrote it: index 0 is the server
            // offset, index 1 the encoding.
            String[] storeData = attachment.getHeader("X-Android-Attachment-StoreData")[0].split(";");
            // A missing size becomes 0, which turns off percentage progress; a size that is not a
            // number ends the setup in the catch.
            final int total = size == null ? 0 : Integer.parseInt(size);
            Map<String, String> q = new java.util.LinkedHashMap<String, String>();
            q.put("func", "attach:download");
            q.put("sid", LibCommon.buildHttpSid(mContext, account.getEmail()));
            q.put("mid", message.getUid());
            q.put("offset", storeData[0]);
            q.put("size", String.valueOf(total));
            q.put("name", name == null ? "" : name);
            q.put("type", attachment.getMimeType());
            q.put("isRange", "0");
            q.put("encoding", storeData[1]);
            q.put("savetype", "0");
            StringBuilder url = new StringBuilder(LibCommon.getHttpUrlByAccount(account));
            for (Map.Entry<String, String> e : q.entrySet()) {
                // Adds '?' before the first parameter when the base URL has none, '&' before every
                // later one, with each value URL-encoded as UTF-8.
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=')
                        .append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            final LocalStore store = account.getLocalStore();
            // A plain GET request whose progress arrives through onProccessResponse.
            Request<java.io.File> request = new Request<java.io.File>(Request.Method.GET, url.toString(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    for (MessagingListener l : listeners(listener)) {
                        l.loadAttachmentFailed(account, message, part, tag, error.getMessage());
                    }
                }

                @Override
                public void onProccessResponse(int read) {
                    // The percentage of the expected size, capped at 100: for example, 500 bytes
                    // of 2000 gives 25. With no size it stays 0.
                    int progress = total > 0 ? Math.min(100, read * 100 / total) : 0;
                    for (MessagingListener l : listeners(listener)) {
                        l.loadAttachmentProgress(account, message, part, tag, progress);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Sends the account's HTTP headers with every attempt.
                    return LibCommon.buildHttpHeader(mContext, account.getEmail());
                }

                @Override
                protected Response<java.io.File> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                    try {
                        // The whole response is written to the store's file for this attachment
                        // id, replacing what was there.
                        java.io.File file = store.getAttachmentFile(attachment.getAttachmentId());
                        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
                        try {
                            out.write(response.data);
                        } finally {
                            out.close();
                        }
                        android.content.ContentValues cv = new android.content.ContentValues();
                        // The stored size is set to the bytes actually received, which may differ
                        // from the size the server listed.
                        cv.put("size", response.data.length);
                        store.getDatabase().update("attachments", cv, "id = ?",
                                new String[]{Long.toString(attachment.getAttachmentId())});
                        CacheAttachInfo cached = new CacheAttachInfo();
                        cached.setFileName(name);
                        cached.setContentType(attachment.getMimeType());
                        cached.setFileSize(response.data.length);
                        // The cache entry keeps the download URL and is filed under the cache id
                        // of the message's uid.
                        cached.setUrl(getUrl());
                        CacheInfoManager.getInstance(mContext).saveCacheAttach(
                                CacheInfoManager.getInstance(mContext).getCacheMessageId(message.getUid()),
                                new CacheAttachInfo[]{cached});
                        // No cache entry is given, so Volley keeps nothing of the response; this
                        // matches setShouldCache below.
                        return Response.success(file, null);
                    } catch (Exception e) {
                        // A failed write or database update becomes a Volley error, so the
                        // listener gets loadAttachmentFailed instead of finished.
                        return Response.error(new VolleyError(e));
                    }
                }

                @Override
                protected void deliverResponse(java.io.File file) {
                    // Called only after parseNetworkResponse succeeded, so the file is in place.
                    for (MessagingListener l : listeners(listener)) {
                        l.loadAttachmentFinished(account, message, part, tag);
                    }
                }
            };
            // Attachment data is not kept in Volley's cache; it lives in the store's file.
            request.setShouldCache(false);
            // Returns the queued request so the caller can cancel it.
            return com.evledex.thinkmail.lib.helper.net.VolleyConnectManager.addRequest(request);
        } catch (Exception e) {
            for (MessagingListener l : listeners(listener)) {
                l.loadAttachmentFailed(account, message, part, tag, messageOf(e));
            }
            // null tells the caller that no request was queued; failed has already been reported.
            return null;
        }
    }

    // ------------------------------------------------------------------ search

    @Override
    public void loadSearchResults(final Account account, final String folder, final List<Message> messages, final MessagingListener listener) {
        // The uids are a set, so a message listed twice is asked for once.
        HashSet<String> mids = new HashSet<String>();
        for (Message m : messages) {
            mids.add(m.getUid());
        }
        mHttp.requestListMessages(mContext, account, mids, new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                try {
                    LocalStore.HttpMimeMessage[] found = (LocalStore.HttpMimeMessage[]) r.getData();
                    if (found != null && found.length > 0) {
                        // Found headers are stored in the given folder; nothing new is stored when
                        // the server returns none.
                        openLocal(account, folder).appendMessages(found);
                    }
                    for (MessagingListener l : listeners(listener)) {
                        // Completion is reported with false; this call runs without withSession,
                        // so an account with no session fails through onFailure.
                        l.controllerCommandCompleted(false);
                    }
                } catch (Exception e) {
                    onFailure(messageOf(e));
                }
            }

            @Override
            void onFailure(String message) {
                for (MessagingListener l : listeners(listener)) {
                    l.remoteSearchFailed(account, folder, message);
                }
            }
        });
    }

    @Override
    public Future<?> searchRemoteMessages(final String acctUuid, final String folderName, final String query,
                                          final Flag[] requiredFlags, final Flag[] forbiddenFlags,
                                          final SearchRemoteHelper searchHelper, final MessagingListener listener) {
        // The whole search runs on the executor, and the returned Future lets the caller cancel it
        // before it starts.
        return mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The account is looked up by uuid inside the task, on the worker thread.
                final Account account = Preferences.getPreferences(mContext).getAccount(acctUuid);
                for (MessagingListener l : listeners(listener)) {
                    l.remoteSearchStarted(account, folderName);
                }
                // the screen's helper has already made the query "keyword_from_to_subject_content_unread_attach"
                String filter = query.split("_").length >= 7 ? query : query + "_false_false_false_false_false_false";
                // Without a helper the search starts from time 0.
                long before = searchHelper != null ? searchHelper.getLastTime() : 0;
                final ResultObserver observer = new ResultObserver() {
                    @Override
                    void onSuccess(BaseRequestControl.Result r) {
                        try {
                            LocalStore.HttpMimeMessage[] found = (LocalStore.HttpMimeMessage[]) r.getData();
                            ArrayList<String> mids = new ArrayList<String>();
                            List<Message> results = new ArrayList<Message>();
                            if (found != null) {
                                LocalStore.LocalFolder local = openLocal(account, folderName);
                                // Results are stored in the search folder first so the listeners
                                // get stored copies.
                                local.appendMessages(found);
                                for (LocalStore.HttpMimeMessage m : found) {
                                    mids.add(m.getMid());
                                    Message stored = local.getMessage(m.getMid());
                                    // Falls back to the parsed message when the store does not
                                    // return it.
                                    results.add(stored != null ? stored : m);
                                }
                            }
                            for (MessagingListener l : listeners(listener)) {
                                // Listeners get the count and mids first, then the message list.
                                l.remoteSearchServerQueryComplete(account, folderName, mids.size(), mids);
                                l.remoteSearchFinished(account, folderName, mids.size(), results);
                            }
                        } catch (Exception e) {
                            onFailure(messageOf(e));
                        }
                    }

                    @Override
                    void onFailure(String message) {
                        for (MessagingListener l : listeners(listener)) {
                            l.remoteSearchFailed(account, folderName, message);
                        }
                    }
                };
                // The search request runs only once withSession has a session.
                withSession(account, observer, new Runnable() {
                    @Override
                    public void run() {
                        mHttp.requestSearchMessages(mContext, account, filter, before, observer);
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------------ flags

    @Override
    public void setFlagSynchronous(final Account account, final List<Long> messageIds, final Flag flag,
                                   final boolean newState, boolean isSelecting) {
        try {
            List<String> mids = new ArrayList<String>();
            // Every id is changed locally first; an id with no stored message is skipped and not
            // sent.
            for (Long id : messageIds) {
                Message m = messageById(account, id);
                if (m != null) {
                    m.setFlag(flag, newState);
                    mids.add(m.getUid());
                }
            }
            // Sent without thread ids; only the mids of messages found go to the server.
            sendFlag(account, mids.toArray(new String[mids.size()]), null, flag, newState);
        } catch (MessagingException e) {
            // the local store is unreadable; nothing to send
        }
    }

    @Override
    public void setFlag(Account account, String folderName, Message[] messages, Flag flag, boolean newState) {
        String[] mids = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            try {
                // The local change comes first, and a failed local write does not stop the server
                // update.
                messages[i].setFlag(flag, newState);
            } catch (MessagingException e) {
                // still sent to the server, which the next refresh copies back
            }
            // Every message is sent, so the array stays as long as the input.
            mids[i] = messages[i].getUid();
        }
        sendFlag(account, mids, null, flag, newState);
    }

    @Override
    public void setFlagForThreads(Account account, List<Long> threadRootIds, Flag flag, boolean newState) {
        List<Integer> sessions = new ArrayList<Integer>();
        List<String> mids = new ArrayList<String>();
        try {
            LocalStore store = account.getLocalStore();
            // Every message of each thread is flagged locally and collected, so a whole
            // conversation changes at once.
            for (Long root : threadRootIds) {
                for (Message m : store.getMessagesInThread(root)) {
                    m.setFlag(flag, newState);
                    mids.add(m.getUid());
                }
            }
        } catch (MessagingException e) {
            // send what was found
        }
        // A store error partway through sends only the mids gathered so far.
        sendFlag(account, mids.toArray(new String[mids.size()]), null, flag, newState);
    }

    private void sendFlag(Account account, String[] mids, Integer[] threadIds, Flag flag, boolean newState) {
        // Only read, star, answered and forwarded are sent; other flags stay local, and an empty
        // list sends nothing.
        if (mids.length == 0 || (flag != Flag.SEEN && flag != Flag.FLAGGED && flag != Flag.ANSWERED && flag != Flag.FORWARDED)) {
            return;
        }
        // The state is sent as 1 or 0; the answer is not acted on, so a refused change remains
        // local until the next sync copies the server's flags back.
        mHttp.requestUpdateMessageStatus(mContext, account, mids, threadIds, flag, newState ? 1 : 0, new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
            }

            @Override
            void onFailure(String message) {
            }
        });
    }

    // ------------------------------------------------------------------ move, copy, delete

    @Override
    public boolean isCopyCapable(Account account) {
        // Copying is not offered, so screens do not show it.
        return false;
    }

    @Override
    public boolean isCopyCapable(Message message) {
        return false;
    }

    @Override
    public void moveMessagesInThread(Account account, String srcFolder, List<Message> messages, String destFolder) {
        moveMessages(account, srcFolder, messages, destFolder, null);
    }

    @Override
    public void moveMessages(final Account account, final String srcFolder, final List<Message> messages,
                             final String destFolder, final MessagingListener listener) {
        // The server moves messages by mid.
        final String[] mids = new String[messages.size()];
        for (int i = 0; i < mids.length; i++) {
            mids[i] = messages.get(i).getUid();
        }
        // The target fid is resolved before the session check.
        int destFid = fidOf(account, destFolder);
        final ResultObserver observer = new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                // After the server has moved them, the local copies are destroyed from the source
                // folder.
                for (Message m : messages) {
                    try {
                        m.destroy();
                    } catch (MessagingException e) {
                        // the next refresh of the source folder drops it
                    }
                }
                // Then the destination is synced, with no listener, so the moved messages appear
                // there under the server's data.
                synchronizeMailbox(account, destFolder, null, null);
            }

            @Override
            void onFailure(String message) {
                // On failure the messages stay where they were and only moveMessageFailed is
                // reported.
                for (MessagingListener l : listeners(listener)) {
                    l.moveMessageFailed(message);
                }
            }
        };
        withSession(account, observer, new Runnable() {
            @Override
            public void run() {
                mHttp.requestMoveMessage(mContext, account, observer, destFid, mids);
            }
        });
    }

    @Override
    public void copyMessage(Account account, String srcFolder, Message message, String destFolder, MessagingListener listener) {
        // the HTTP API has no copy (isCopyCapable is false)
    }

    @Override
    public void copyMessages(Account account, String srcFolder, List<Message> messages, String destFolder, MessagingListener listener) {
        // the HTTP API has no copy (isCopyCapable is false)
    }

    @Override
    public void copyMessagesInThread(Account account, String srcFolder, List<Message> messages, String destFolder) {
        // the HTTP API has no copy (isCopyCapable is false)
    }

    @Override
    public void deleteMessages(final List<Message> messages, final Account account, boolean forThread, final MessagingListener listener) {
        List<Message> remote = new ArrayList<Message>();
        // Local-only messages are destroyed at once; the rest go to the server.
        for (Message m : messages) {
            if (isLocalOnly(m.getUid())) {
                // kept only here (a draft, the outbox): nothing to tell the server
                try {
                    m.destroy();
                } catch (MessagingException e) {
                    // already gone
                }
            } else {
                remote.add(m);
            }
        }
        // An empty remote list does nothing.
        deleteRemoteMessages(remote, account, listener);
    }

    private void deleteRemoteMessages(final List<Message> messages, final Account account, final MessagingListener listener) {
        if (messages.isEmpty()) {
            return;
        }
        // The source folder is the first message's folder, so all messages passed together must
        // come from one folder.
        String srcFolder = messages.get(0).getFolder().getName();
        String trash = account.getTrashFolderName();
        // Outside the trash, delete is a move to the trash.
        if (!srcFolder.equals(trash)) {
            // deleting outside the trash moves the messages there
            moveMessages(account, srcFolder, messages, trash, listener);
            return;
        }
        final ResultObserver observer = new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                // Inside the trash the server removes them for good, and the local copies are
                // destroyed after it succeeds.
                for (Message m : messages) {
                    try {
                        m.destroy();
                    } catch (MessagingException e) {
                        // removed on the server; the next refresh drops it
                    }
                }
            }

            @Override
            void onFailure(String message) {
                for (MessagingListener l : listeners(listener)) {
                    l.moveMessageFailed(message);
                }
            }
        };
        withSession(account, observer, new Runnable() {
            @Override
            public void run() {
                // The delete request takes the message objects themselves.
                mHttp.requestDelMessage(mContext, account, observer, messages);
            }
        });
    }

    // ------------------------------------------------------------------ compose and send

    @Override
    public void sendMessage(final Account account, final String sendFolderLabel, final Message message, final MessagingListener listener) {
        // Sending takes two steps: a compose id from the server, then the compose call with that
        // id.
        final ResultObserver observer = new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                // The id arrives as text and may be quoted, so quotes are removed.
                final String composeId = String.valueOf(r.getData()).replace("\"", "");
                // compose runs on the executor because the attachment uploads in it are done
                // before the compose request is made.
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        compose(account, composeId, message, listener);
                    }
                });
            }

            @Override
            void onFailure(String msg) {
                // Without a compose id the mail is kept in the outbox to be sent again later.
                keepInOutbox(account, message, false);
                for (MessagingListener l : listeners(listener)) {
                    l.sendPendingMessagesFailed(account);
                }
            }
        };
        withSession(account, observer, new Runnable() {
            @Override
            public void run() {
                mHttp.requestGetComposeId(mContext, account, observer);
            }
        });
    }

    /** Uploads the attachments, then sends the message with mbox:compose. */
    private void compose(final Account account, String composeId, final Message message, final MessagingListener listener) {
        try {
            // The upload list is built before the request is made; a failed upload ends in the
            // catch and the mail stays in the outbox.
            mHttp.requestSendMessage(mContext, account, composeId, account.getEmail(),
                    Address.pack(message.getRecipients(Message.RecipientType.TO)),
                    Address.pack(message.getRecipients(Message.RecipientType.CC)),
                    Address.pack(message.getRecipients(Message.RecipientType.BCC)),
                    message.getSubject(), bodyOf(message), uploadAttachments(account, composeId, message),
                    new ArrayList<String>(), new ResultObserver() {
                        @Override
                        void onSuccess(BaseRequestControl.Result r) {
                            // A sent mail leaves the outbox if it was there.
                            keepInOutbox(account, message, true);
                            for (MessagingListener l : listeners(listener)) {
                                l.sendPendingMessagesCompleted(account);
                            }
                        }

                        @Override
                        void onFailure(String msg) {
                            keepInOutbox(account, message, false);
                            for (MessagingListener l : listeners(listener)) {
                                l.sendPendingMessagesFailed(account);
                            }
                        }
                    }, null, null, null);
        } catch (Exception e) {
            // Only logs the exception; its text is not used.
            messageOf(e);
            keepInOutbox(account, message, false);
            for (MessagingListener l : listeners(listener)) {
                l.sendPendingMessagesFailed(account);
            }
        }
    }

    /** A mail not sent is kept in the outbox (once); one sent from there leaves it. */
    private void keepInOutbox(Account account, Message message, boolean sent) {
        try {
            LocalStore.LocalFolder outbox = openLocal(account, account.getOutboxFolderName());
            // A message without a uid is never found, so unsent it is appended, sent it has
            // nothing to remove.
            LocalStore.LocalMessage held = message.getUid() == null ? null : outbox.getMessage(message.getUid());
            // Sent and held removes it; unsent and not held adds it; the two other cases change
            // nothing, so repeated failures do not store copies.
            if (sent && held != null) {
                held.destroy();
            } else if (!sent && held == null) {
                outbox.appendMessages(new Message[]{message});
            }
        } catch (MessagingException e) {
            messageOf(e);
        }
    }

    /** The body of a message as the compose call sends it: its HTML, or its plain text as HTML. */
    private static String bodyOf(Message message) {
        try {
            // HTML first, sent as is.
            Part html = MimeUtility.findFirstPartByMimeType(message, "text/html");
            String text = MimeUtility.getTextFromPart(html);
            if (text != null) {
                return text;
            }
            Part plain = MimeUtility.findFirstPartByMimeType(message, "text/plain");
            text = MimeUtility.getTextFromPart(plain);
            // Plain text is converted to HTML, and a message with neither sends an empty body.
            return text != null ? HtmlConverter.textToHtml(text) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uploads the message's attachments for the compose id (attach:upload, as
     * ForwardCommonRequest does) and returns them as the compose call lists them.
     */
    private ArrayList<UploadAttachment> uploadAttachments(Account account, String composeId, Message message)
            throws Exception {
        ArrayList<UploadAttachment> uploads = new ArrayList<UploadAttachment>();
        List<Part> parts = new ArrayList<Part>();
        // Collects every attachment part of the message, nested ones included.
        MimeUtility.collectAttachments(message, parts);
        // The login info supplies the sid and cookie for the upload URL.
        HashMap<String, String> login = LibCommon.getLoginInfo(account, mContext);
        for (Part part : parts) {
            // A part with no body is not uploaded; it is sent by its file id, and one without an
            // x-file-id is skipped.
            if (part.getBody() == null) {
                // a forwarded attachment that stays on the server (MessageCompose): sent by its file id
                String disposition = MimeUtility.unfoldAndDecode(part.getDisposition());
                String fileId = MimeUtility.getHeaderParameter(disposition, "x-file-id");
                if (fileId != null) {
                    String name = MimeUtility.getHeaderParameter(disposition, "filename");
                    // The size, offset and encoding must be numbers; a missing or bad one throws,
                    // which fails the whole send.
                    int size = Integer.parseInt(MimeUtility.getHeaderParameter(disposition, "size"));
                    uploads.add(new UploadAttachment(name, fileId, name, MimeUtility.getHeaderParameter(disposition, "x-type"), size,
                            Integer.parseInt(MimeUtility.getHeaderParameter(disposition, "x-offset")), size,
                            Integer.parseInt(MimeUtility.getHeaderParameter(disposition, "x-encoding"))));
                }
                continue;
            }
            // The name comes from the content type, else the disposition filename, else
            // "attachment".
            String name = MimeUtility.getHeaderParameter(MimeUtility.unfoldAndDecode(part.getContentType()), "name");
            if (name == null) {
                name = MimeUtility.getHeaderParameter(MimeUtility.unfoldAndDecode(part.getDisposition()), "filename");
            }
            if (name == null) {
                name = "attachment";
            }
            // A temporary file in the app's cache directory, since the uploader sends files.
            java.io.File file = java.io.File.createTempFile("upload", null, mContext.getCacheDir());
            try {
                java.io.InputStream in = part.getBody().getInputStream();
                java.io.OutputStream out = new java.io.FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // The compose id ties the upload to this message, and the whole file is sent from
                // offset 0.
                HttpFileUploadUtil upload = new HttpFileUploadUtil(LibCommon.getForwardBaseMailUrl(account)
                        + "?func=attach:upload&sid=" + login.get("sid") + "&composeId=" + composeId,
                        login.get("cookie"), 0L, (int) file.length(), null);
                upload.addFileParameter("uploadInput", file);
                String answer = upload.send(mContext, account.getEmail(), name);
                // Cuts the JSON object out of the answer: from just after "return_obj=", which is
                // 11 characters long, through the brace before "};".
                String obj = answer.substring(answer.indexOf("return_obj=") + 11, answer.indexOf("};") + 1);
                org.json.JSONObject result = new org.json.JSONObject(obj);
                // Any code other than S_OK stops the send with an exception that names the file.
                if (!"S_OK".equalsIgnoreCase(result.getString("code"))) {
                    throw new MessagingException("Upload of " + name + " failed: " + result.getString("code"));
                }
                String fileId = result.getJSONObject("var").getString("fileId");
                int size = (int) file.length();
                // Stored with type "attach", offset 0, encoding 0 and the file's length.
                uploads.add(new UploadAttachment(name, fileId, name, "attach", size, 0, size, 0));
            } finally {
                // The temporary file is deleted whether the upload worked or not.
                file.delete();
            }
        }
        return uploads;
    }

    @Override
    public void sendPendingMessages(Account account, String uid, MessagingListener listener) {
        sendPendingMessagesSynchronous(account, uid, listener);
    }

    @Override
    public void sendPendingMessagesSynchronous(Account account, String uid, MessagingListener listener) {
        try {
            LocalStore.LocalFolder outbox = openLocal(account, account.getOutboxFolderName());
            // Messages are listed with headers only; each one to send is then fetched with its
            // body.
            for (Message m : outbox.getSimpleMessages(null)) {
                // A null uid sends every message in the outbox; otherwise only the matching one.
                if (uid == null || uid.equals(m.getUid())) {
                    // it leaves the outbox once sent
                    Message full = outbox.getMessage(m.getUid());
                    loadBody(outbox, full);
                    // sendMessage returns before the send is done, so this loop only starts the
                    // sends, and each mail leaves the outbox when it is sent.
                    sendMessage(account, account.getEmail(), full, listener);
                }
            }
        } catch (MessagingException e) {
            for (MessagingListener l : listeners(listener)) {
                l.sendPendingMessagesFailed(account);
            }
        }
    }

    @Override
    public void restoreDraft(final Account account, final String folder, final String uid, final MessagingListener listener) {
        // The draft's content is requested from the server; the result data is not read here.
        mHttp.requestDraftContent(mContext, account, new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                // After the server answers, the draft is shown through loadMessageForView, which
                // serves it from the store when fully downloaded or fetches it otherwise.
                loadMessageForView(account, folder, uid, listener);
            }

            @Override
            void onFailure(String message) {
                for (MessagingListener l : listeners(listener)) {
                    l.loadMessageForViewFailed(account, folder, uid, new MessagingException(message));
                }
            }
        }, uid);
    }

    // ------------------------------------------------------------------ account

    @Override
    public void updateAccountIsOurServer(final Account account, final MessagingListener listener) {
        for (MessagingListener l : listeners(listener)) {
            l.searchAccountOurServerStarted(account);
        }
        final java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        // The same one-answer guard as in withSession: a broadcast refusal or a login callback,
        // whichever comes first, decides the result.
        final android.content.BroadcastReceiver refused = onPasswordRefused(account, answered, new Runnable() {
            @Override
            public void run() {
                for (MessagingListener l : listeners(listener)) {
                    l.searchAccountOurServerFailed(account);
                }
            }
        });
        mHttp.requestLogin(mContext, account, new LoginRequestListener() {
            @Override
            public void onLoginResponse(HashMap<String, String> map) {
                forget(refused);
                if (answered.getAndSet(true)) {
                    return;
                }
                // A sid in the answer shows the account is on this server.
                boolean ours = !TextUtils.isEmpty(map.get("sid"));
                Preferences prefs = Preferences.getPreferences(mContext);
                // The result is saved to the account's preferences, as 1 or 0.
                account.setIsOurServer(ours ? 1 : 0, prefs);
                for (MessagingListener l : listeners(listener)) {
                    if (ours) {
                        l.searchAccountOurServerSucceed(account);
                    } else {
                        l.searchAccountOurServerFailed(account);
                    }
                }
            }

            @Override
            public void onLoginErrorResponse(VolleyError error) {
                forget(refused);
                if (answered.getAndSet(true)) {
                    return;
                }
                for (MessagingListener l : listeners(listener)) {
                    l.searchAccountOurServerFailed(account);
                }
            }

            @Override
            public void onLoginSpNeedVerifyCode() {
                forget(refused);
                if (answered.getAndSet(true)) {
                    return;
                }
                for (MessagingListener l : listeners(listener)) {
                    l.searchAccountOurServerFailed(account);
                }
            }
        });
    }

    @Override
    public void setSessionModeEnable(final Account account, final boolean enable, final MessagingListener listener) {
        // The answer is not acted on, and no listener is told.
        mHttp.requestSetSessionEnabled(mContext, account, new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
            }

            @Override
            void onFailure(String message) {
            }
        });
    }

    @Override
    public void setMeettingStatus(Account account, Message message, int meetingStatus, final Handler handler) {
        // The reply goes to the packed sender addresses; an error reading them sends it with an
        // empty recipient.
        String to;
        try {
            to = Address.pack(message.getFrom());
        } catch (Exception e) {
            to = "";
        }
        // the reply carries the status as the meeting part-stat number the screen passes
        String status = String.valueOf(meetingStatus);
        // the read screen's handler takes 10 + the answer given (11 accepted, 12 refused, 13
        // tentative) and 14 for a failed answer
        mHttp.requestUpdateMeettingStatus(mContext, account, to, message.getSubject(), message.getUid(), status, new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                if (handler != null) {
                    handler.sendEmptyMessage(10 + meetingStatus);
                }
            }

            @Override
            void onFailure(String msg) {
                if (handler != null) {
                    handler.sendEmptyMessage(14);
                }
            }
        });
    }

    @Override
    public void getContactDetail(final Account account, final String email, final MessagingListener listener) {
        // Started is reported on the caller's thread.
        for (MessagingListener l : listeners(listener)) {
            l.getContactDetailStarted(account);
        }
        mHttp.requestPersonalDetail(mContext, account, email, new ResultObserver() {
            @Override
            void onSuccess(BaseRequestControl.Result r) {
                for (MessagingListener l : listeners(listener)) {
                    // Listeners get the server's data as it came, with no conversion.
                    l.getContactDetailSuccess(account, r.getData());
                }
            }

            @Override
            void onFailure(String message) {
                for (MessagingListener l : listeners(listener)) {
                    l.getContactDetailFailed(account, null, message);
                }
            }
        });
    }

    @Override
    public void setVip(final Account account, final String vipType, final String email, final String name, final MessagingListener listener) {
        for (MessagingListener l : listeners(listener)) {
            l.setVipStarted(account);
        }
        // SetVipControl sends the request; the answer comes to the listener as text and is checked
        // with addressBookDone.
        new SetVipControl(mContext, account, vipType, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                for (MessagingListener l : listeners(listener)) {
                    // An HTTP 200 is a success only when the address book's own result code is 0.
                    if (addressBookDone(response)) {
                        l.setVipSuccess(account, true);
                    } else {
                        l.setVipFailed(account, false, response);
                    }
                }
            }
        }, new VipErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                for (MessagingListener l : listeners(listener)) {
                    l.setVipFailed(account, false, error.getMessage());
                }
            }
        }, vipType, email).sendRequest();
    }

    @Override
    public void removeVip(final Account account, final String vipType, final String email, final MessagingListener listener) {
        for (MessagingListener l : listeners(listener)) {
            l.removeVipStarted(account);
        }
        // Removal needs the session id and the account's VIP folder id, read from the preferences.
        new RemoveVipControl(mContext, account, LibCommon.buildHttpSid(mContext, account.getEmail()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                for (MessagingListener l : listeners(listener)) {
                    if (addressBookDone(response)) {
                        l.removeVipSuccess(account, false);
                    } else {
                        l.removeVipFailed(account, true, response);
                    }
                }
            }
        }, new VipErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                for (MessagingListener l : listeners(listener)) {
                    l.removeVipFailed(account, true, error.getMessage());
                }
            }
        }, account.getVipFolderIdFor139Server(Preferences.getPreferences(mContext)), vipType).sendRequest();
    }

    /** The address book answers HTTP 200 with its own ResultCode: 0 is done, others (21: no such contact) are refusals. */
    private static boolean addressBookDone(String response) {
        // Whitespace is removed before the check, so an answer with "<ResultCode> 0 </ResultCode>"
        // over several lines still counts as done.
        return response != null && response.replaceAll("\\s", "").contains("<ResultCode>0</ResultCode>");
    }

    /**
     * Progress callbacks do nothing, so the VIP calls need to handle only onErrorResponse.
     */
    private abstract static class VipErrorListener implements Response.CommonListener {
        @Override
        public void onProccessResponse(int size) {
        }

        @Override
        public void onProccessPost(int totalSize, int size) {
        }
    }

    @Override
    public void sendXClient(Account account, String server, String protocol) {
        // XCLIENT is an SMTP/IMAP extension; the HTTP API identifies the client by its login
    }

}
