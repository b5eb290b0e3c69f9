/*
 * Keeps one SQLite database per account plus a directory of attachment files, with one cached
 * store object per account uuid. LocalFolder.appendMessages flattens each message into a messages
 * row (text and HTML columns, packed addresses, flags, thread root), header rows and attachment
 * rows whose bytes are copied into files named by attachment id. fetch with BODY rebuilds a
 * MimeMultipart from those rows. All reads go through queryMessages, which relies on
 * MESSAGE_COLUMNS matching the indexes in populateFromCursor and always yields HttpMimeMessage
 * objects. Label, to-do, reminder and flag writes change rows directly and then call notifyChange
 * so list loaders reload.
 */
package com.evledex.thinkmail.lib.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.controller.MessageRetrievalListener;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Body;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.lib.mail.internet.MimeBodyPart;
import com.evledex.thinkmail.lib.mail.internet.MimeHeader;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.lib.provider.AttachmentProvider;
import com.evledex.thinkmail.lib.provider.EmailProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The local store of one account: an SQLite database (folders, messages, headers, attachments)
 * plus a directory with the attachment files. Message bodies are kept as text/HTML columns and
 * attachment rows; MIME messages are split into those when appended and rebuilt when fetched.
 */
public class LocalStore extends Store {
    /**
     * Handed to SQLiteOpenHelper; a database file at a lower version triggers onUpgrade, which
     * runs no statements.
     */
    public static final int DB_VERSION = 1;

    /** Schema of the account database. */
    static final String[] SCHEMA = new String[] {
            "CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE, type INTEGER DEFAULT 0,"
                    + " parent_id INTEGER DEFAULT 0, sort_location INTEGER DEFAULT 0, color TEXT,"
                    + " display_class TEXT, top_group INTEGER DEFAULT 0, server_count INTEGER DEFAULT -1,"
                    + " unread_count INTEGER DEFAULT 0, last_updated INTEGER, status TEXT)",
            "CREATE TABLE messages (id INTEGER PRIMARY KEY, folder_id INTEGER, uid TEXT, mid TEXT,"
                    + " subject TEXT, date INTEGER, internal_date INTEGER, flags TEXT, http_flags TEXT,"
                    + " sender_list TEXT, to_list TEXT, cc_list TEXT, bcc_list TEXT, reply_to_list TEXT,"
                    + " message_id TEXT, preview TEXT, text_content TEXT, html_content TEXT,"
                    + " attachment_count INTEGER DEFAULT 0, size INTEGER DEFAULT 0,"
                    + " read INTEGER DEFAULT 0, flagged INTEGER DEFAULT 0, answered INTEGER DEFAULT 0,"
                    + " forwarded INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, root INTEGER,"
                    + " todo INTEGER DEFAULT 0, reminder INTEGER DEFAULT 0, label TEXT,"
                    + " denyforward INTEGER DEFAULT 0, is_meetting INTEGER DEFAULT 0, location TEXT,"
                    + " starttime INTEGER, endtime INTEGER, meetting_status INTEGER DEFAULT 0,"
                    + " meetting_uid TEXT, meetting_organizer TEXT, callbacked INTEGER DEFAULT 0,"
                    + " subscription INTEGER DEFAULT 0, send_name TEXT, top INTEGER DEFAULT 0,"
                    + " session INTEGER DEFAULT 0)",
            "CREATE INDEX msg_folder ON messages (folder_id, uid)",
            "CREATE INDEX msg_root ON messages (root)",
            "CREATE TABLE headers (id INTEGER PRIMARY KEY, message_id INTEGER, name TEXT, value TEXT)",
            "CREATE INDEX header_message ON headers (message_id)",
            "CREATE TABLE attachments (id INTEGER PRIMARY KEY, message_id INTEGER, name TEXT,"
                    + " mime_type TEXT, size INTEGER, content_id TEXT, content_disposition TEXT,"
                    + " content_uri TEXT, store_data TEXT)",
            "CREATE INDEX attachment_message ON attachments (message_id)",
    };

    /**
     * Column order is a contract: populateFromCursor reads by index (0 id, 1 folder_id, 2 uid, 3
     * mid, 18 root, 21 label, 27 subscription) and queryMessages reads folder_id at index 1, so
     * inserting or moving a column here shifts every later read.
     */
    static final String MESSAGE_COLUMNS = "messages.id, messages.folder_id, uid, mid, subject, date,"
            + " internal_date, flags, http_flags, sender_list, to_list, cc_list, bcc_list, reply_to_list,"
            + " message_id, preview, attachment_count, size, root, todo, reminder, label, denyforward,"
            + " is_meetting, meetting_status, meetting_organizer, callbacked, subscription";

    /**
     * Keyed by account uuid and guarded by the LocalStore class lock, which both static
     * synchronized getInstance methods and delete() take.
     */
    private static final Map<String, LocalStore> sInstances = new HashMap<String, LocalStore>();

    /**
     * The application context from getInstance; used for the content resolver, deleting the
     * database and the storage lookup.
     */
    protected final Context mContext;
    /**
     * Names the database file and the attachment URIs, and keys the instance cache.
     */
    private final String mAccountUuid;
    private final LocalStoreHelper mHelper;

    /**
     * Database file named after the account uuid; onCreate runs every SCHEMA statement the first
     * time getWritableDatabase finds no database.
     */
    private static class LocalStoreHelper extends SQLiteOpenHelper {
        LocalStoreHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // only one version so far
        }
    }

    /**
     * The store of the account (one per account). The store also offers the HTTP folder
     * operations of LocalHttpStore, which the HTTP accounts' screens use.
     */
    public static synchronized LocalStore getInstance(Account account, Context context)
            throws MessagingException {
        // The first call for a uuid builds the store; later calls return the same object whatever
        // context they pass.
        LocalStore store = sInstances.get(account.getUuid());
        if (store == null) {
            // Always the HTTP subclass, so a caller may cast the result to LocalHttpStore; the
            // application context is kept so the cached store holds no reference to the caller's
            // activity or service.
            store = new LocalHttpStore(account, context.getApplicationContext());
            sInstances.put(account.getUuid(), store);
        }
        return store;
    }

    /**
     * The open store of an account uuid, or null (used by the content providers).
     */
    public static synchronized LocalStore getInstance(String accountUuid) {
        // Returns null until getInstance(Account, Context) has run for that uuid in this process,
        // and again after delete().
        return sInstances.get(accountUuid);
    }

    protected LocalStore(Account account, Context context) {
        super(account);
        mContext = context;
        mAccountUuid = account.getUuid();
        // Constructing the helper touches no file; the database is created or opened on the first
        // getDatabase call.
        mHelper = new LocalStoreHelper(context, mAccountUuid + ".db");
    }

    /**
     * SQLiteOpenHelper caches the open database, so repeated calls reuse one connection; the first
     * call may create the schema.
     */
    public SQLiteDatabase getDatabase() {
        return mHelper.getWritableDatabase();
    }

    /**
     * Location chosen by StorageManager from the account uuid and its storage provider id; it is
     * looked up on every call, not cached.
     */
    public File getAttachmentDirectory() {
        return StorageManager.getInstance(mContext).getAttachmentDirectory(mAccountUuid,
                mAccount.getLocalStorageProviderId());
    }

    /**
     * Attachment files are named by their row id in the attachments table, so the id alone locates
     * the bytes; saveAttachment inserts the row first to get that name.
     */
    public File getAttachmentFile(long attachmentId) {
        return new File(getAttachmentDirectory(), Long.toString(attachmentId));
    }

    /** Tells the message list loaders that the account's messages changed. */
    void notifyChange() {
        // Observers of this account URI are told to reload; the message and label writes here end
        // with this call after their rows are changed.
        Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + mAccountUuid);
        mContext.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Returns a fresh, unloaded object per call; its row is read on the first getter or open, and
     * inserted on open if absent. Two objects for one name are equal because LocalFolder.equals
     * compares names.
     */
    @Override
    public LocalFolder getFolder(String name) {
        return new LocalFolder(name);
    }

    /**
     * The folder with that id, or null.
     */
    public LocalFolder getFolderById(long id) throws MessagingException {
        // Only the name is looked up; open() then reads the whole row by that name.
        Cursor c = getDatabase().rawQuery("SELECT name FROM folders WHERE id = ?",
                new String[] { Long.toString(id) });
        try {
            if (c.moveToFirst()) {
                LocalFolder folder = new LocalFolder(c.getString(0));
                folder.open(Folder.OpenMode.READ_WRITE);
                return folder;
            }
            return null;
        } finally {
            c.close();
        }
    }

    @Override
    public List<LocalFolder> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        List<LocalFolder> folders = new ArrayList<LocalFolder>();
        // Folders come back in list order, sort_location first with ties by name; each is opened
        // so its id and settings are loaded.
        Cursor c = getDatabase().rawQuery("SELECT name FROM folders ORDER BY sort_location, name", null);
        try {
            while (c.moveToNext()) {
                LocalFolder folder = new LocalFolder(c.getString(0));
                folder.open(Folder.OpenMode.READ_WRITE);
                folders.add(folder);
            }
        } finally {
            c.close();
        }
        return folders;
    }

    @Override
    public void checkSettings() throws MessagingException {
    }

    /**
     * Deletes the database and the attachment files of the account.
     */
    public void delete() throws MessagingException {
        synchronized (LocalStore.class) {
            // Dropped from the cache first, so a later getInstance builds a new store and database
            // instead of returning this closed one.
            sInstances.remove(mAccountUuid);
        }
        // The helper is closed before the file is removed so no open connection points at the
        // deleted database.
        mHelper.close();
        mContext.deleteDatabase(mAccountUuid + ".db");
        File dir = getAttachmentDirectory();
        // listFiles returns null when the directory is missing; only files directly inside are
        // removed, and dir.delete succeeds only when the directory is then empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    /**
     * The message with that uid in any folder, or null.
     */
    public LocalMessage getMessage(String uid) throws MessagingException {
        // No folder filter or ordering, so when the uid exists in several folders the row SQLite
        // returns first wins; rows marked deleted are included.
        List<LocalMessage> list = queryMessages("uid = ?", new String[] { uid }, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The messages of a thread (all with that root), oldest first.
     */
    public Message[] getMessagesInThread(long rootId) throws MessagingException {
        // Ordered by sent date, ties by row id so messages with equal dates keep insertion order;
        // deleted rows are left out.
        List<LocalMessage> list = queryMessages("root = ? AND deleted = 0",
                new String[] { Long.toString(rootId) }, "date ASC, messages.id ASC");
        return list.toArray(new Message[0]);
    }

    /**
     * The messages of a thread that are in the named folder.
     */
    public Message[] getMessagesInThread(long rootId, String folderName) throws MessagingException {
        // The folder is matched by name through a subquery; an unknown name makes it NULL, and
        // folder_id = NULL matches nothing, giving an empty array.
        List<LocalMessage> list = queryMessages(
                "root = ? AND deleted = 0 AND folder_id = (SELECT id FROM folders WHERE name = ?)",
                new String[] { Long.toString(rootId), folderName }, "date ASC, messages.id ASC");
        return list.toArray(new Message[0]);
    }

    /**
     * Messages matching a WHERE clause (over messages) with its arguments.
     */
    List<LocalMessage> queryMessages(String where, String[] args, String orderBy) throws MessagingException {
        List<LocalMessage> messages = new ArrayList<LocalMessage>();
        Map<Long, LocalFolder> folders = new HashMap<Long, LocalFolder>();
        // where and orderBy are pasted into the SQL text, so callers pass values as ? arguments;
        // getTopMessageData appends its LIMIT through orderBy.
        Cursor c = getDatabase().rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE " + where
                + (orderBy != null ? " ORDER BY " + orderBy : ""), args);
        try {
            while (c.moveToNext()) {
                long folderId = c.getLong(1);
                // Folders are cached by folder_id for this call only: 100 rows in one folder cost
                // one getFolderById query.
                LocalFolder folder = folders.get(folderId);
                if (folder == null) {
                    folder = getFolderById(folderId);
                    if (folder == null) {
                        // A folder_id with no folders row still gets a folder object holding only
                        // the id and no name, so every message keeps a non-null folder and store.
                        folder = new LocalFolder(folderId);
                    }
                    folders.put(folderId, folder);
                }
                // Every row is built as HttpMimeMessage whatever the account; the casts in
                // getTopMessageData and getMessageDataBySendName rely on this.
                HttpMimeMessage message = new HttpMimeMessage();
                message.populateFromCursor(c, folder);
                messages.add(message);
            }
        } finally {
            c.close();
        }
        return messages;
    }

    public int getUnreadMessageCount() throws MessagingException {
        // Counts across all folders of the account; rows marked deleted are not counted.
        return count("SELECT COUNT(*) FROM messages WHERE read = 0 AND deleted = 0", null);
    }

    public int getOutBoxMessageCount() throws MessagingException {
        // The outbox is found by the account's outbox folder name; with no such folder the
        // subquery is NULL and the count is 0.
        return count("SELECT COUNT(*) FROM messages WHERE deleted = 0 AND folder_id ="
                + " (SELECT id FROM folders WHERE name = ?)",
                new String[] { mAccount.getOutboxFolderName() });
    }

    /**
     * Unread messages of subscriptions (mail-post).
     */
    public int getUnReadCountSubscribe() {
        // subscription is 1 only when saveMessage stored a server message whose subscription flag
        // was 1.
        return count("SELECT COUNT(*) FROM messages WHERE subscription = 1 AND read = 0 AND deleted = 0", null);
    }

    /**
     * Reads the first column of the first row as an int; a query returning no row gives 0. Also
     * used for MAX and next-id queries, not only COUNT.
     */
    int count(String sql, String[] args) {
        Cursor c = getDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The newest subscription messages, at most count of them.
     */
    public List<HttpMimeMessage> getTopMessageData(int count) {
        // count is appended to the ORDER BY text, so 5 gives "date DESC LIMIT 5"; the newest five
        // by sent date are returned.
        List<HttpMimeMessage> result = new ArrayList<HttpMimeMessage>();
        try {
            for (LocalMessage m : queryMessages("subscription = 1 AND deleted = 0", null,
                    "date DESC LIMIT " + count)) {
                result.add((HttpMimeMessage) m);
            }
        } catch (MessagingException e) {
            // an unreadable store shows no subscription messages
        }
        return result;
    }

    /**
     * The subscription messages of one sender (by its send name), newest first.
     */
    public List<HttpMimeMessage> getMessageDataBySendName(String sendName) throws MessagingException {
        // send_name is written only for subscription mail, as the first sender's friendly form, so
        // the argument must equal that form exactly; other mail never matches.
        List<HttpMimeMessage> result = new ArrayList<HttpMimeMessage>();
        for (LocalMessage m : queryMessages("send_name = ? AND deleted = 0", new String[] { sendName },
                "date DESC")) {
            result.add((HttpMimeMessage) m);
        }
        return result;
    }

    /**
     * The value's type picks how it is stored: null clears the column, an Integer stores a number,
     * anything else its toString.
     */
    private void updateByMids(String column, Object value, ArrayList<String> mids) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        if (value == null) {
            cv.putNull(column);
        } else if (value instanceof Integer) {
            cv.put(column, (Integer) value);
        } else {
            cv.put(column, value.toString());
        }
        // All mids change in one transaction, so either every row is updated or none, followed by
        // a single notifyChange.
        db.beginTransaction();
        try {
            for (String mid : mids) {
                // Rows with no mid are matched by uid instead, so messages stored without a server
                // id can be updated through the same list.
                db.update("messages", cv, "mid = ? OR (mid IS NULL AND uid = ?)", new String[] { mid, mid });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange();
    }

    /**
     * Sets the to-do state (0 none, 1 to do, 2 done) of the messages with these mids.
     */
    public void updateMessageTodoStatus(ArrayList<String> mids, int status) throws MessagingException {
        // Values are stored as given; the read side takes MAX over the matching rows, so 2
        // outranks 1 within a thread.
        updateByMids("todo", status, mids);
    }

    /**
     * Sets the reminder state (0 off, 1 on) of the messages with these mids.
     */
    public void updateMessageReminderStatus(ArrayList<String> mids, int status) throws MessagingException {
        updateByMids("reminder", status, mids);
    }

    /**
     * Sets the label string (";id;;id;") of the messages with these mids.
     */
    public void updateMessagesLabel(ArrayList<String> mids, String label) throws MessagingException {
        // The string replaces any labels the messages had; getMessageLabels later finds each id
        // between semicolons.
        updateByMids("label", label, mids);
    }

    /**
     * NULL is what getMessageLabels treats as no labels.
     */
    public void clearMessagesLabel(ArrayList<String> mids) throws MessagingException {
        updateByMids("label", null, mids);
    }

    /**
     * Removes a deleted label from every message that carries it.
     */
    public void removeMessagesLabel(long labelId) throws MessagingException {
        // Example: labelId 7 gives the token ";7;"; a label ";3;;7;" matches "%;7;%" and becomes
        // ";3;". The semicolons on both sides keep 7 from matching 17 or 70.
        String token = ";" + labelId + ";";
        getDatabase().execSQL("UPDATE messages SET label = REPLACE(label, ?, '') WHERE label LIKE ?",
                new Object[] { token, "%" + token + "%" });
        notifyChange();
    }

    public void setMessageCallbackedFlag(String mid, int callbacked) throws MessagingException {
        // One mid is wrapped in a list to reuse updateByMids' mid-or-uid match and its
        // notification.
        ArrayList<String> mids = new ArrayList<String>();
        mids.add(mid);
        updateByMids("callbacked", callbacked, mids);
    }

    /**
     * The labels named in a label string: one map (id, name, color) per label folder.
     */
    public ArrayList<HashMap<String, String>> getMessageLabels(String label) throws MessagingException {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        // An empty or null label gives an empty list without a query.
        if (TextUtils.isEmpty(label)) {
            return result;
        }
        // The match runs backwards: each type-5 folder's id is wrapped in semicolons and tested
        // against the message's string. Example: ";3;;7;" returns folders 3 and 7 in list order;
        // an id with no folder row is dropped, and a repeated id still yields its folder once.
        Cursor c = getDatabase().rawQuery("SELECT id, name, color FROM folders WHERE type = 5"
                + " AND ? LIKE '%;' || id || ';%' ORDER BY sort_location, name", new String[] { label });
        try {
            while (c.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", Long.toString(c.getLong(0)));
                map.put("name", c.getString(1));
                // A label folder with no colour reports "0".
                map.put("color", c.getString(2) == null ? "0" : c.getString(2));
                result.add(map);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Callers always bind folderId as the second ?, after a uid or thread id. For type 5 it is the
     * label id, so 7 gives the pattern "%;7;%"; otherwise it is a plain folder_id match.
     */
    private String messageSelection(int folderType, long folderId) {
        // a label view (type 5) shows messages of every folder carrying the label
        return folderType == 5 ? "label LIKE '%;' || ? || ';%'" : "folder_id = ?";
    }

    /**
     * First column of the first row, or null when no row matches.
     */
    private String singleString(String sql, String[] args) {
        Cursor c = getDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Labels of the message with that uid in the viewed folder or label.
     */
    public ArrayList<HashMap<String, String>> getMessageLabel(String uid, int folderType, long folderId)
            throws MessagingException {
        // uid is bound first and folderId second, matching "uid = ? AND" followed by
        // messageSelection. An unmatched uid gives null, and getMessageLabels then returns an
        // empty list.
        return getMessageLabels(singleString("SELECT label FROM messages WHERE uid = ? AND "
                + messageSelection(folderType, folderId), new String[] { uid, Long.toString(folderId) }));
    }

    /**
     * Labels that any message of the thread (in the viewed folder or label) carries.
     */
    public ArrayList<HashMap<String, String>> getThreadMessageLabels(int threadId, int folderType, long folderId)
            throws MessagingException {
        // The label strings of all the thread's messages are concatenated, so ";3;" and ";3;;7;"
        // give ";3;;3;;7;"; since getMessageLabels queries folders, label 3 still appears once.
        // NULL labels are skipped.
        StringBuilder labels = new StringBuilder();
        Cursor c = getDatabase().rawQuery("SELECT label FROM messages WHERE root = ? AND "
                + messageSelection(folderType, folderId),
                new String[] { Integer.toString(threadId), Long.toString(folderId) });
        try {
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    labels.append(c.getString(0));
                }
            }
        } finally {
            c.close();
        }
        return getMessageLabels(labels.toString());
    }

    /**
     * IFNULL turns "no rows" into 0, so an unknown uid or thread reads as off. Over several rows
     * the highest value wins: a thread with to-do values 0, 1 and 2 reports 2.
     */
    private int maxOf(String column, String where, String[] args) {
        return count("SELECT IFNULL(MAX(" + column + "), 0) FROM messages WHERE " + where, args);
    }

    public int getMessageTodoStatus(String uid, int folderType, long folderId) throws MessagingException {
        return maxOf("todo", "uid = ? AND " + messageSelection(folderType, folderId),
                new String[] { uid, Long.toString(folderId) });
    }

    public int getThreadMessageTodoStatus(int threadId, int folderType, long folderId) throws MessagingException {
        return maxOf("todo", "root = ? AND " + messageSelection(folderType, folderId),
                new String[] { Integer.toString(threadId), Long.toString(folderId) });
    }

    public int getMessageReminder(String uid, int folderType, long folderId) throws MessagingException {
        return maxOf("reminder", "uid = ? AND " + messageSelection(folderType, folderId),
                new String[] { uid, Long.toString(folderId) });
    }

    public int getThreadMessageReminder(int threadId, int folderType, long folderId) throws MessagingException {
        return maxOf("reminder", "root = ? AND " + messageSelection(folderType, folderId),
                new String[] { Integer.toString(threadId), Long.toString(folderId) });
    }

    /**
     * Messages with attachments, for the attachment manager; each body holds only the message's
     * attachment parts (its type filter drops a message when none is left). The selection is over
     * the messages table, as the attachment search builds it with SqlQueryBuilder; null gives all.
     */
    public List<LocalMessage> getAttachmentManagerInfos(String selection, String[] selectionArgs) {
        try {
            // Only messages with at least one attachments row are listed. The caller's selection
            // is joined with AND, and selectionArgs fill its ? marks; the fixed part has none of
            // its own.
            String where = "deleted = 0 AND messages.id IN (SELECT message_id FROM attachments)"
                    + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
            List<LocalMessage> messages = queryMessages(where, selectionArgs, "date DESC");
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.BODY);
            // Each message is fetched through its own folder, loading its text, HTML and
            // attachment parts from the rows.
            for (LocalMessage m : messages) {
                ((LocalFolder) m.getFolder()).fetch(new Message[] { m }, fp, null);
                // The loaded body is replaced by a multipart holding only the
                // LocalAttachmentBodyPart parts, so these objects lose their text and HTML parts.
                MimeMultipart attachments = new MimeMultipart();
                addAttachmentParts(m.getBody(), attachments);
                m.setBody(attachments);
            }
            return messages;
        } catch (MessagingException e) {
            return new ArrayList<LocalMessage>();
        }
    }

    /**
     * Walks multipart bodies depth first: attachment parts are collected and other parts are
     * searched inside, so attachments nested in inner multiparts are found too. A non-multipart
     * body adds nothing.
     */
    private static void addAttachmentParts(Body body, MimeMultipart attachments) {
        if (body instanceof MimeMultipart) {
            MimeMultipart multipart = (MimeMultipart) body;
            for (int i = 0; i < multipart.getCount(); i++) {
                Part part = multipart.getBodyPart(i);
                if (part instanceof LocalAttachmentBodyPart) {
                    attachments.addBodyPart((LocalAttachmentBodyPart) part);
                } else {
                    addAttachmentParts(part.getBody(), attachments);
                }
            }
        }
    }

    /**
     * A folder of the local store: a row of the folders table.
     */
    public class LocalFolder extends Folder {
        /**
         * equals and hashCode read this public field, so a folder renamed after being put in a
         * hash set or map is no longer found there.
         */
        public String mName;
        /**
         * -1 means no row is known yet; load, create and create(id, ...) set it, and delete resets
         * it.
         */
        private long mFolderId = -1;
        private int mType;
        private long mParentId;
        private int mSortLocation;
        private String mColor;
        private FolderClass mDisplayClass = FolderClass.NO_CLASS;
        private boolean mInTopGroup;
        /**
         * -1 until a server count is known; stored in server_count, whose column default is also
         * -1.
         */
        private int mServerCount = -1;
        /**
         * null while closed; isOpen needs both a mode and an id.
         */
        private OpenMode mMode;

        public LocalFolder(String name) {
            super(LocalStore.this.mAccount);
            this.mName = name;
        }

        /**
         * A folder known only by id: with no name, loadIfNeeded never reads a row for it, so its
         * getters return the field defaults.
         */
        LocalFolder(long id) {
            super(LocalStore.this.mAccount);
            this.mFolderId = id;
        }

        /**
         * A folder got by name reports its stored id without open(); the result is still -1 when
         * no row exists, because loadIfNeeded never inserts.
         */
        public long getId() {
            loadIfNeeded();
            return mFolderId;
        }

        public LocalStore getStore() {
            return LocalStore.this;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public void open(OpenMode mode) throws MessagingException {
            // Opening twice keeps the first mode.
            if (isOpen()) {
                return;
            }
            // A folder not in the table is inserted with its current field values and read back,
            // so open() always leaves a row and an id behind.
            if (!load()) {
                create();
                load();
            }
            mMode = mode;
        }

        /**
         * Reads the folder's row; false when the folder is not stored (yet).
         */
        private boolean load() {
            // Selected by name, which the schema keeps unique.
            Cursor c = getDatabase().rawQuery("SELECT id, type, parent_id, sort_location, color,"
                    + " display_class, top_group, server_count FROM folders WHERE name = ?",
                    new String[] { mName });
            try {
                if (!c.moveToFirst()) {
                    return false;
                }
                mFolderId = c.getLong(0);
                mType = c.getInt(1);
                mParentId = c.getLong(2);
                mSortLocation = c.getInt(3);
                mColor = c.getString(4);
                String dc = c.getString(5);
                // Stored as the enum's name(); valueOf throws IllegalArgumentException on a name
                // the enum does not have.
                mDisplayClass = dc == null ? FolderClass.NO_CLASS : FolderClass.valueOf(dc);
                // top_group holds 1 for true, as save() writes it.
                mInTopGroup = c.getInt(6) == 1;
                mServerCount = c.getInt(7);
                return true;
            } finally {
                c.close();
            }
        }

        /** A folder got by name is read on first use, so its values are there without open(). */
        private void loadIfNeeded() {
            // Runs only while the id is unknown; a name with no row is queried again on each call
            // until the folder is created.
            if (mFolderId == -1 && mName != null) {
                load();
            }
        }

        @Override
        public void close() {
            // Only the mode is forgotten; the loaded values and id stay.
            mMode = null;
        }

        @Override
        public boolean isOpen() {
            return mFolderId != -1 && mMode != null;
        }

        @Override
        public OpenMode getMode() {
            return mMode;
        }

        @Override
        public boolean exists() throws MessagingException {
            // Checks the table on each call rather than the loaded id.
            return count("SELECT COUNT(*) FROM folders WHERE name = ?", new String[] { mName }) > 0;
        }

        @Override
        public boolean create() throws MessagingException {
            // Returns false for an existing name without touching its row, so a second create
            // keeps the stored settings.
            if (exists()) {
                return false;
            }
            ContentValues cv = new ContentValues();
            // An id set beforehand, as create(id, ...) does with the server's id, becomes the row
            // id; otherwise SQLite assigns one.
            if (mFolderId != -1) {
                cv.put("id", mFolderId);
            }
            cv.put("name", mName);
            cv.put("type", mType);
            cv.put("parent_id", mParentId);
            cv.put("sort_location", mSortLocation);
            cv.put("color", mColor);
            cv.put("display_class", mDisplayClass.name());
            // insert returns the new row id, or -1 when the insert fails. top_group and
            // server_count are not written here, so they take the column defaults.
            mFolderId = getDatabase().insert("folders", null, cv);
            return true;
        }

        /**
         * Stores the folder as the mail server lists it (HTTP accounts): under the server's folder
         * id, with its type (5: a label), parent, place and colour. A folder already stored under
         * this name takes the server's values, and its messages follow it to the server's id.
         *
         * @return true when the folder was new
         */
        public boolean create(long id, int type, long parentId, int sortLocation, String color)
                throws MessagingException {
            // Loaded first so oldId is the stored id for this name, or -1 when the name is new.
            loadIfNeeded();
            long oldId = mFolderId;
            mType = type;
            mParentId = parentId;
            mSortLocation = sortLocation;
            mColor = color;
            SQLiteDatabase db = getDatabase();
            // Whenever the server's id differs from ours, a row holding that id under another name
            // is moved aside first, so the update or insert below cannot collide on the primary
            // key.
            if (oldId != id) {
                moveFolderOutOfTheWay(db, id);
            }
            // A new name is inserted directly under the server id with the new values, and the
            // method returns true.
            if (oldId == -1) {
                mFolderId = id;
                return create();
            }
            db.beginTransaction();
            try {
                // Example: "Inbox" stored as 1 and listed by the server as 10: the row becomes 10
                // and every message with folder_id 1 gets 10. The id change, the messages'
                // folder_id change and save() commit together.
                if (oldId != id) {
                    ContentValues idCv = new ContentValues();
                    idCv.put("id", id);
                    db.update("folders", idCv, "id = ?", new String[] { Long.toString(oldId) });
                    ContentValues msgCv = new ContentValues();
                    msgCv.put("folder_id", id);
                    db.update("messages", msgCv, "folder_id = ?", new String[] { Long.toString(oldId) });
                    mFolderId = id;
                }
                save();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // false: the folder already existed, even when its id changed.
            return false;
        }

        /**
         * Gives another folder that holds this id (a folder stored before the server's list was
         * read) a free id.
         */
        private void moveFolderOutOfTheWay(SQLiteDatabase db, long id) {
            String[] args = new String[] { Long.toString(id) };
            // Nothing to do when no row has the id, or when the row holding it has this folder's
            // name.
            if (count("SELECT COUNT(*) FROM folders WHERE id = ? AND name != ?",
                    new String[] { Long.toString(id), mName }) == 0) {
                return;
            }
            // The next id after the highest: with ids 1, 2, 3 and 10, free is 11. The other folder
            // and all its messages move there.
            long free = count("SELECT IFNULL(MAX(id), 0) + 1 FROM folders", null);
            ContentValues idCv = new ContentValues();
            idCv.put("id", free);
            db.update("folders", idCv, "id = ?", args);
            ContentValues msgCv = new ContentValues();
            msgCv.put("folder_id", free);
            db.update("messages", msgCv, "folder_id = ?", args);
        }

        /**
         * Writes the display settings back.
         */
        public void save() throws MessagingException {
            // A missing row is created first; the update then writes all display fields, including
            // top_group and server_count, which create leaves at their defaults.
            loadIfNeeded();
            if (mFolderId == -1) {
                create();
            }
            ContentValues cv = new ContentValues();
            cv.put("type", mType);
            cv.put("parent_id", mParentId);
            cv.put("sort_location", mSortLocation);
            cv.put("color", mColor);
            cv.put("display_class", mDisplayClass.name());
            cv.put("top_group", mInTopGroup ? 1 : 0);
            cv.put("server_count", mServerCount);
            getDatabase().update("folders", cv, "id = ?", new String[] { Long.toString(mFolderId) });
        }

        @Override
        public void refresh(com.evledex.thinkmail.lib.Preferences preferences) throws MessagingException {
            // Closing makes open() run load() again, so values written by other objects for the
            // same folder are picked up.
            close();
            open(OpenMode.READ_WRITE);
        }

        @Override
        public int getType() {
            loadIfNeeded();
            return mType;
        }

        public String getColor() {
            loadIfNeeded();
            return mColor;
        }

        public long getmFolder_parentId() {
            loadIfNeeded();
            return mParentId;
        }

        public int getmSort_location() {
            loadIfNeeded();
            return mSortLocation;
        }

        /**
         * Loaded first so a later save() writes the stored values of the other fields rather than
         * defaults; the new value reaches the database only on save().
         */
        public void setmSort_location(int sortLocation) {
            loadIfNeeded();
            this.mSortLocation = sortLocation;
        }

        @Override
        public FolderClass getDisplayClass() {
            loadIfNeeded();
            return mDisplayClass;
        }

        public void setDisplayClass(FolderClass displayClass) {
            loadIfNeeded();
            this.mDisplayClass = displayClass;
        }

        @Override
        public boolean isInTopGroup() {
            loadIfNeeded();
            return mInTopGroup;
        }

        public void setInTopGroup(boolean inTopGroup) {
            loadIfNeeded();
            this.mInTopGroup = inTopGroup;
        }

        @Override
        public int getServerMessageCount() {
            loadIfNeeded();
            return mServerCount;
        }

        /**
         * Unlike the other setters, this writes to the database at once through save().
         */
        public void setServerMessageCount(int count) throws MessagingException {
            loadIfNeeded();
            mServerCount = count;
            save();
        }

        @Override
        public int getMessageCount() throws MessagingException {
            // open() makes sure the row and id exist, so counting a folder not yet stored inserts
            // it first; rows marked deleted are left out.
            open(OpenMode.READ_WRITE);
            return count("SELECT COUNT(*) FROM messages WHERE folder_id = ? AND deleted = 0",
                    new String[] { Long.toString(mFolderId) });
        }

        @Override
        public int getUnreadMessageCount() throws MessagingException {
            open(OpenMode.READ_WRITE);
            return count("SELECT COUNT(*) FROM messages WHERE folder_id = ? AND deleted = 0 AND read = 0",
                    new String[] { Long.toString(mFolderId) });
        }

        @Override
        public LocalMessage getMessage(String uid) throws MessagingException {
            open(OpenMode.READ_WRITE);
            // Unlike getMessages, rows marked deleted are returned too.
            List<LocalMessage> list = queryMessages("folder_id = ? AND uid = ?",
                    new String[] { Long.toString(mFolderId), uid }, null);
            return list.isEmpty() ? null : list.get(0);
        }

        @Override
        public LocalMessage[] getMessages(MessageRetrievalListener listener) throws MessagingException {
            open(OpenMode.READ_WRITE);
            // Newest first by sent date; the listener is called after the query, with each
            // message's index and the total, then once with the total.
            List<LocalMessage> list = queryMessages("folder_id = ? AND deleted = 0",
                    new String[] { Long.toString(mFolderId) }, "date DESC");
            if (listener != null) {
                for (int i = 0; i < list.size(); i++) {
                    listener.messageFinished(list.get(i), i, list.size());
                }
                listener.messagesFinished(list.size());
            }
            return list.toArray(new LocalMessage[0]);
        }

        /**
         * The envelopes of the folder's messages (no bodies).
         */
        public Message[] getSimpleMessages(MessageRetrievalListener listener) throws MessagingException {
            // The same query as getMessages; in both cases only the row columns are read and no
            // body is loaded.
            return getMessages(listener);
        }

        /**
         * Stores the messages in this folder. A message with a uid already in the folder replaces
         * the stored one.
         */
        @Override
        public void appendMessages(Message[] messages) throws MessagingException {
            // Opening inserts the folder row if needed, so mFolderId is valid for the inserts. All
            // messages commit together: any exception rolls back every message of the call, and an
            // IOException from copying an attachment becomes a MessagingException.
            open(OpenMode.READ_WRITE);
            SQLiteDatabase db = getDatabase();
            db.beginTransaction();
            try {
                for (Message message : messages) {
                    saveMessage(db, message);
                }
                db.setTransactionSuccessful();
            } catch (IOException e) {
                throw new MessagingException("Unable to store message", e);
            } finally {
                db.endTransaction();
            }
            // One notification for the whole batch, after the commit.
            notifyChange();
        }

        private void saveMessage(SQLiteDatabase db, Message message) throws MessagingException, IOException {
            // A message without a uid gets "Local" followed by a random UUID, which is also set on
            // the message object.
            if (message.getUid() == null) {
                message.setUid("Local" + java.util.UUID.randomUUID().toString());
            }
            // The lookup is per folder: the same uid in another folder is a separate message.
            long oldId = -1;
            Cursor c = db.rawQuery("SELECT id FROM messages WHERE folder_id = ? AND uid = ?",
                    new String[] { Long.toString(mFolderId), message.getUid() });
            try {
                if (c.moveToFirst()) {
                    oldId = c.getLong(0);
                }
            } finally {
                c.close();
            }
            // the old attachment rows and files stay until the new parts are copied from them
            List<Long> oldAttachmentIds = new ArrayList<Long>();
            if (oldId != -1) {
                String[] oldArgs = new String[] { Long.toString(oldId) };
                Cursor oa = db.rawQuery("SELECT id FROM attachments WHERE message_id = ?", oldArgs);
                try {
                    while (oa.moveToNext()) {
                        oldAttachmentIds.add(oa.getLong(0));
                    }
                } finally {
                    oa.close();
                }
                // The old message row is deleted and reinserted below under the same id, so
                // references to that id keep pointing at the message; its headers are rewritten
                // from scratch.
                db.delete("headers", "message_id = ?", oldArgs);
                db.delete("messages", "id = ?", oldArgs);
            }

            ContentValues cv = new ContentValues();
            if (oldId != -1) {
                cv.put("id", oldId);
            }
            cv.put("folder_id", mFolderId);
            cv.put("uid", message.getUid());
            cv.put("subject", message.getSubject());
            Date sent = message.getSentDate();
            Date internal = message.getInternalDate();
            // date falls back from the sent date to the internal date to the current time;
            // internal_date from the internal date to the current time. Both are in milliseconds.
            cv.put("date", sent != null ? sent.getTime() : (internal != null ? internal.getTime() : System.currentTimeMillis()));
            cv.put("internal_date", internal != null ? internal.getTime() : System.currentTimeMillis());
            // flags holds every flag by name, e.g. "SEEN,FLAGGED"; the read, flagged, answered,
            // forwarded and deleted columns repeat the common ones for queries.
            cv.put("flags", flagsToString(message.getFlags()));
            cv.put("read", message.isSet(Flag.SEEN) ? 1 : 0);
            cv.put("flagged", message.isSet(Flag.FLAGGED) ? 1 : 0);
            cv.put("answered", message.isSet(Flag.ANSWERED) ? 1 : 0);
            cv.put("forwarded", message.isSet(Flag.FORWARDED) ? 1 : 0);
            cv.put("deleted", message.isSet(Flag.DELETED) ? 1 : 0);
            cv.put("sender_list", Address.pack(message.getFrom()));
            cv.put("to_list", Address.pack(message.getRecipients(Message.RecipientType.TO)));
            cv.put("cc_list", Address.pack(message.getRecipients(Message.RecipientType.CC)));
            cv.put("bcc_list", Address.pack(message.getRecipients(Message.RecipientType.BCC)));
            cv.put("reply_to_list", Address.pack(message.getReplyTo()));
            // A MimeMessage's first Message-ID header is used; other messages give getMessageId().
            String messageId = (message instanceof MimeMessage)
                    ? ((MimeMessage) message).getHeader("Message-ID") == null ? null
                            : ((MimeMessage) message).getHeader("Message-ID")[0]
                    : message.getMessageId();
            cv.put("message_id", messageId);
            cv.put("size", message.getSize());
            cv.put("denyforward", message.getDenyForward());
            cv.put("is_meetting", message.getIsMeetting());
            cv.put("meetting_status", message.getMeettingStatus());
            cv.put("meetting_organizer", message.getMeettingOrganizer());

            // text, html and attachments
            List<Part> attachments = new ArrayList<Part>();
            String text = null;
            String html = null;
            if (message.getBody() != null) {
                MimeUtility.collectAttachments(message, attachments);
                Part textPart = MimeUtility.findFirstPartByMimeType(message, "text/plain");
                // A text or HTML part that is also an attachment stays an attachment and is not
                // copied into the text columns.
                if (textPart != null && !attachments.contains(textPart)) {
                    text = MimeUtility.getTextFromPart(textPart);
                }
                Part htmlPart = MimeUtility.findFirstPartByMimeType(message, "text/html");
                if (htmlPart != null && !attachments.contains(htmlPart)) {
                    html = MimeUtility.getTextFromPart(htmlPart);
                }
                cv.put("preview", message.getPreview());
            } else {
                cv.put("preview", message.getPreview());
            }
            cv.put("text_content", text);
            cv.put("html_content", html);
            // The number of parts found by collectAttachments; putHttpValues replaces it with the
            // server's count when that is above 0.
            cv.put("attachment_count", attachments.size());

            // HTTP values are put after the generic ones; ContentValues.put replaces a key, so the
            // server's state columns win.
            if (message instanceof HttpMimeMessage) {
                ((HttpMimeMessage) message).putHttpValues(cv);
            }
            // Inserted before the root is known, because a message without a thread parent is its
            // own root and needs its id.
            long id = db.insert("messages", null, cv);
            // A LocalMessage learns its new row id and folder, so its later setFlag and destroy
            // calls reach this row.
            if (message instanceof LocalMessage) {
                ((LocalMessage) message).setStored(id, this);
            }

            // thread: the root of the server session's other messages or of the message it
            // replies to, else itself; subscription mails share the root 0 (the list's
            // subscription row)
            long root = id;
            if (message instanceof LocalMessage && ((LocalMessage) message).isSubscription()) {
                root = 0;
            } else if (message instanceof HttpMimeMessage && ((HttpMimeMessage) message).mailSession > 0) {
                // Any other message of the same server session that has a root gives the thread.
                // With none, the message keeps its own id as root, and later session members find
                // it.
                Cursor sc = db.rawQuery("SELECT root FROM messages WHERE session = ? AND id != ? AND root IS NOT NULL",
                        new String[] { Long.toString(((HttpMimeMessage) message).mailSession), Long.toString(id) });
                try {
                    if (sc.moveToFirst()) {
                        root = sc.getLong(0);
                    }
                } finally {
                    sc.close();
                }
            } else {
                String[] refs = null;
                try {
                    refs = message.getReferences();
                } catch (MessagingException e) {
                    refs = null;
                }
                List<String> parents = new ArrayList<String>();
                if (refs != null) {
                    for (String r : refs) {
                        // A References value may hold several ids separated by whitespace; each
                        // becomes a candidate in header order, and In-Reply-To is tried last.
                        for (String one : r.trim().split("\\s+")) {
                            if (one.length() > 0) {
                                parents.add(one);
                            }
                        }
                    }
                }
                if (message instanceof MimeMessage) {
                    String[] irt = ((MimeMessage) message).getInReplyTo();
                    if (irt != null) {
                        parents.add(irt[0].trim());
                    }
                }
                for (String parent : parents) {
                    Cursor pc = db.rawQuery("SELECT root FROM messages WHERE message_id = ? AND id != ?",
                            new String[] { parent, Long.toString(id) });
                    try {
                        // The first candidate found in the store with a root wins; unknown ids are
                        // skipped, so a reply whose parent is not stored starts its own thread.
                        if (pc.moveToFirst() && !pc.isNull(0)) {
                            root = pc.getLong(0);
                            break;
                        }
                    } finally {
                        pc.close();
                    }
                }
            }
            ContentValues rootCv = new ContentValues();
            rootCv.put("root", root);
            db.update("messages", rootCv, "id = ?", new String[] { Long.toString(id) });

            // Headers are stored only for MIME messages, one row per value, so repeated headers
            // keep every value; for a LocalMessage, getHeaderNames first loads its stored headers,
            // so re-saving a stored message keeps them.
            if (message instanceof MimeMessage) {
                for (String name : message.getHeaderNames()) {
                    String[] values = message.getHeader(name);
                    if (values == null) {
                        continue;
                    }
                    for (String value : values) {
                        ContentValues hv = new ContentValues();
                        hv.put("message_id", id);
                        hv.put("name", name);
                        hv.put("value", value);
                        db.insert("headers", null, hv);
                    }
                }
            }

            for (Part part : attachments) {
                saveAttachment(db, id, part);
            }
            // Old attachments are removed only after the new ones were copied, since a message
            // read back by loadBody has LocalAttachmentBody parts that point at those same files.
            for (Long oldAttachmentId : oldAttachmentIds) {
                db.delete("attachments", "id = ?", new String[] { Long.toString(oldAttachmentId) });
                getAttachmentFile(oldAttachmentId).delete();
            }
        }

        private void saveAttachment(SQLiteDatabase db, long messageId, Part part)
                throws MessagingException, IOException {
            // Header values are unfolded and decoded first so a name split over lines or encoded
            // is read whole.
            String contentType = MimeUtility.unfoldAndDecode(part.getContentType());
            String disposition = MimeUtility.unfoldAndDecode(part.getDisposition());
            // File name: the Content-Type name parameter, else the Content-Disposition filename;
            // null when neither is present.
            String name = MimeUtility.getHeaderParameter(contentType, "name");
            if (name == null) {
                name = MimeUtility.getHeaderParameter(disposition, "filename");
            }
            ContentValues cv = new ContentValues();
            cv.put("message_id", messageId);
            cv.put("name", name);
            cv.put("mime_type", part.getMimeType());
            cv.put("content_id", part.getContentId());
            cv.put("content_disposition", disposition);
            String[] storeData = part.getHeader("X-Android-Attachment-StoreData");
            cv.put("store_data", storeData == null ? null : storeData[0]);
            // Inserted before copying because the new row id names the file.
            long attachmentId = db.insert("attachments", null, cv);

            long size = 0;
            Body body = part.getBody();
            // Any body other than a stored one is streamed into the file; a null body writes no
            // file and leaves size 0, which loadBody later shows as not downloaded.
            if (body != null && !(body instanceof LocalAttachmentBody)) {
                File file = getAttachmentFile(attachmentId);
                InputStream in = body.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        size += n;
                    }
                } finally {
                    // size counts the bytes actually copied: reads of 8192, 8192 and 100 bytes
                    // give 16484.
                    out.close();
                    in.close();
                }
            } else if (body instanceof LocalAttachmentBody) {
                // an attachment already stored: copy its file
                File src = ((LocalAttachmentBody) body).mFile;
                File file = getAttachmentFile(attachmentId);
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        size += n;
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
            ContentValues uv = new ContentValues();
            uv.put("size", size);
            // The URI for the attachment provider is built from the account uuid and this row id;
            // size and URI are written after the copy because the size is only known then.
            uv.put("content_uri", AttachmentProvider.getAttachmentUri(mAccountUuid, attachmentId).toString());
            db.update("attachments", uv, "id = ?", new String[] { Long.toString(attachmentId) });
        }

        /**
         * Loads the bodies (text, HTML and attachments) of the messages when the profile asks
         * for BODY; envelopes and flags are always loaded.
         */
        @Override
        public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
                throws MessagingException {
            // Without BODY nothing happens, because envelopes and flags were already filled from
            // the row by queryMessages.
            if (fp == null || !fp.contains(FetchProfile.Item.BODY)) {
                return;
            }
            for (int i = 0; i < messages.length; i++) {
                // Messages that are not LocalMessage are skipped but still count in the index and
                // total passed to the listener.
                if (!(messages[i] instanceof LocalMessage)) {
                    continue;
                }
                LocalMessage message = (LocalMessage) messages[i];
                loadBody(message);
                if (listener != null) {
                    listener.messageFinished(message, i, messages.length);
                }
            }
        }

        /**
         * Rebuilds the body as a multipart: with both text and HTML, a multipart/alternative part
         * (plain, then HTML) comes first; with only one, that part alone; then one part per
         * attachment row in row order. A message with neither and no attachments gets an empty
         * multipart.
         */
        private void loadBody(LocalMessage message) throws MessagingException {
            SQLiteDatabase db = getDatabase();
            String text = null;
            String html = null;
            Cursor c = db.rawQuery("SELECT text_content, html_content FROM messages WHERE id = ?",
                    new String[] { Long.toString(message.dbId()) });
            try {
                if (c.moveToFirst()) {
                    text = c.getString(0);
                    html = c.getString(1);
                }
            } finally {
                c.close();
            }
            MimeMultipart mp = new MimeMultipart();
            if (text != null && html != null) {
                MimeMultipart alt = new MimeMultipart();
                alt.setSubType("alternative");
                alt.addBodyPart(new MimeBodyPart(new TextBody(text), "text/plain"));
                alt.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html"));
                mp.addBodyPart(new MimeBodyPart(alt));
            } else if (html != null) {
                mp.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html"));
            } else if (text != null) {
                mp.addBodyPart(new MimeBodyPart(new TextBody(text), "text/plain"));
            }
            Cursor a = db.rawQuery("SELECT id, name, mime_type, size, content_id, content_disposition, store_data"
                    + " FROM attachments WHERE message_id = ? ORDER BY id", new String[] { Long.toString(message.dbId()) });
            try {
                while (a.moveToNext()) {
                    long id = a.getLong(0);
                    String name = a.getString(1);
                    // A NULL mime_type falls back to the library's default attachment type.
                    String mimeType = a.getString(2) == null ? MimeUtility.DEFAULT_ATTACHMENT_MIME_TYPE : a.getString(2);
                    // a body only once the attachment's file is downloaded (as AttachInfoView and the forward read it)
                    File file = getAttachmentFile(id);
                    // The body is null when the file is missing, which is how callers tell a
                    // downloaded attachment from one that is not.
                    LocalAttachmentBodyPart part = new LocalAttachmentBodyPart(
                            file.exists() ? new LocalAttachmentBody(file) : null, id);
                    // The name goes back in as a quoted name parameter after a folded line break,
                    // e.g. application/pdf; name="a.pdf".
                    part.setHeader(MimeHeader.HEADER_CONTENT_TYPE, name == null ? mimeType
                            : mimeType + ";\r\n name=\"" + name + "\"");
                    String disposition = a.getString(5);
                    if (disposition == null) {
                        disposition = "attachment";
                    }
                    // A size parameter from the stored size is added unless the disposition
                    // already has one, e.g. "attachment" becomes "attachment; size=2048".
                    if (MimeUtility.getHeaderParameter(disposition, "size") == null) {
                        disposition = disposition + ";\r\n size=" + a.getLong(3);
                    }
                    part.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, disposition);
                    if (a.getString(4) != null) {
                        // Angle brackets are put back around the stored Content-ID.
                        part.setHeader(MimeHeader.HEADER_CONTENT_ID, "<" + a.getString(4) + ">");
                    }
                    if (a.getString(6) != null) {
                        part.setHeader("X-Android-Attachment-StoreData", a.getString(6));
                    }
                    // Declared base64 because LocalAttachmentBody.writeTo base64-encodes the file.
                    part.setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "base64");
                    part.setSize((int) a.getLong(3));
                    mp.addBodyPart(part);
                }
            } finally {
                a.close();
            }
            // Installs the body together with the stored headers and marks the message as fully
            // downloaded.
            message.setLoadedBody(mp);
        }

        @Override
        public void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException {
            // Nothing is written here directly; each message handles its own flags.
            for (Message m : messages) {
                m.setFlags(flags, value);
            }
        }

        /**
         * Removes the folder and its messages.
         */
        @Override
        public void delete(boolean recurse) throws MessagingException {
            // Opened first so mFolderId is known; a folder not yet stored is inserted and then
            // deleted.
            open(OpenMode.READ_WRITE);
            SQLiteDatabase db = getDatabase();
            db.beginTransaction();
            try {
                Cursor c = db.rawQuery("SELECT id FROM messages WHERE folder_id = ?",
                        new String[] { Long.toString(mFolderId) });
                try {
                    // Each message's attachment files and rows, header rows and message row are
                    // removed through deleteMessageRows inside the transaction.
                    while (c.moveToNext()) {
                        deleteMessageRows(db, c.getLong(0));
                    }
                } finally {
                    c.close();
                }
                db.delete("folders", "id = ?", new String[] { Long.toString(mFolderId) });
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // The object is left closed with no id; opening it again inserts an empty folder of
            // the same name.
            mFolderId = -1;
            mMode = null;
            notifyChange();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof LocalFolder) {
                // Equality is by name only, so same-named folders of different stores compare
                // equal; a nameless folder equals no LocalFolder.
                return ((LocalFolder) o).mName != null && ((LocalFolder) o).mName.equals(mName);
            }
            // Non-folder objects fall back to Folder's equals.
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return mName == null ? 0 : mName.hashCode();
        }
    }

    /**
     * Files are deleted first, while the attachment ids are still readable; the caller supplies
     * the database and any transaction. File.delete on a missing file just returns false.
     */
    void deleteMessageRows(SQLiteDatabase db, long messageId) {
        Cursor a = db.rawQuery("SELECT id FROM attachments WHERE message_id = ?",
                new String[] { Long.toString(messageId) });
        try {
            while (a.moveToNext()) {
                getAttachmentFile(a.getLong(0)).delete();
            }
        } finally {
            a.close();
        }
        String[] args = new String[] { Long.toString(messageId) };
        db.delete("attachments", "message_id = ?", args);
        db.delete("headers", "message_id = ?", args);
        db.delete("messages", "id = ?", args);
    }

    /**
     * Example: SEEN and FLAGGED give "SEEN,FLAGGED"; no flags give an empty string.
     * populateFromCursor splits on commas and skips names it does not know.
     */
    static String flagsToString(Flag[] flags) {
        StringBuilder sb = new StringBuilder();
        for (Flag f : flags) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(f.name());
        }
        return sb.toString();
    }

    /**
     * The content of a stored attachment: its file in the attachment directory.
     */
    public static class LocalAttachmentBody implements Body {
        /**
         * Read by saveAttachment to copy the file when a stored part is saved again.
         */
        final File mFile;

        public LocalAttachmentBody(File file) {
            mFile = file;
        }

        @Override
        public InputStream getInputStream() throws MessagingException {
            // A missing file becomes a MessagingException naming the attachment file.
            try {
                return new FileInputStream(mFile);
            } catch (FileNotFoundException e) {
                throw new MessagingException("Attachment not stored: " + mFile.getName(), e);
            }
        }

        @Override
        public void writeTo(OutputStream out) throws IOException, MessagingException {
            // Writes the file bytes base64-encoded. The wrapper forwards whole arrays to out and
            // turns close() into flush(), so closing the encoder writes its last characters
            // without closing the caller's stream.
            OutputStream b64 = new org.apache.james.mime4j.codec.Base64OutputStream(
                    new java.io.FilterOutputStream(out) {
                        @Override
                        public void write(byte[] b, int off, int len) throws IOException {
                            out.write(b, off, len);
                        }

                        @Override
                        public void close() throws IOException {
                            out.flush();
                        }
                    });
            InputStream in = getInputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    b64.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // Closing is what writes the final base64 characters; it is reached only when the copy
            // loop finished.
            b64.close();
        }
    }

    /**
     * An attachment part of a stored message.
     */
    public static class LocalAttachmentBodyPart extends MimeBodyPart {
        /**
         * The attachments row id; getAttachmentFile(id) gives its file.
         */
        private final long mAttachmentId;

        public LocalAttachmentBodyPart(Body body, long attachmentId) throws MessagingException {
            super(body);
            mAttachmentId = attachmentId;
        }

        public long getAttachmentId() {
            return mAttachmentId;
        }
    }

    /**
     * A stored message.
     */
    public static class LocalMessage extends MimeMessage {
        /**
         * transient: left out by Java serialization and by Gson's default rules, so server JSON
         * never fills these fields; they come from the row.
         */
        protected transient String mPreview;
        protected transient int mAttachmentCount;
        /**
         * The thread root from the row: the message's own id, an earlier message's root, or 0 for
         * subscription mail.
         */
        protected transient long mRootId;
        protected transient boolean mSubscription;
        protected transient String mLabelString;
        /**
         * The id whose headers were loaded; -2 matches no row id and not the unstored -1, so the
         * first load always runs.
         */
        private transient long mHeadersLoadedFor = -2;

        public LocalMessage() {
        }

        void populateFromCursor(Cursor c, LocalFolder folder) {
            // Indexes follow MESSAGE_COLUMNS; the folder object is the one queryMessages cached
            // for this folder_id.
            mId = c.getLong(0);
            mFolder = folder;
            mUid = c.getString(2);
            if (this instanceof HttpMimeMessage) {
                ((HttpMimeMessage) this).mid = c.getString(3);
            }
            String subject = c.getString(4);
            // The subject column becomes the Subject header so lists show it before the stored
            // headers are loaded.
            mHeader.removeHeader("Subject");
            if (subject != null) {
                mHeader.addHeader("Subject", subject);
            }
            // NULL date columns leave the dates null.
            mSentDate = c.isNull(5) ? null : new Date(c.getLong(5));
            mInternalDate = c.isNull(6) ? null : new Date(c.getLong(6));
            mFlags.clear();
            String flags = c.getString(7);
            if (!TextUtils.isEmpty(flags)) {
                // Names not in the Flag enum are dropped.
                for (String f : flags.split(",")) {
                    try {
                        mFlags.add(Flag.valueOf(f));
                    } catch (IllegalArgumentException e) {
                        // a flag of a later version: ignored
                    }
                }
            }
            if (this instanceof HttpMimeMessage) {
                ((HttpMimeMessage) this).readHttpFlags(c.getString(8));
            }
            mFrom = Address.unpack(c.getString(9));
            mTo = Address.unpack(c.getString(10));
            mCc = Address.unpack(c.getString(11));
            mBcc = Address.unpack(c.getString(12));
            mReplyTo = Address.unpack(c.getString(13));
            mMessageId = c.getString(14);
            mPreview = c.getString(15);
            mAttachmentCount = c.getInt(16);
            mSize = c.getInt(17);
            mRootId = c.getLong(18);
            mLabelString = c.getString(21);
            mDenyForward = c.getInt(22);
            mIsMeetting = c.getInt(23);
            mMeettingStatus = c.getInt(24);
            mMeettingOrganizer = c.getString(25);
            // Only the row's subscription column counts here; HttpMimeMessage.isSubscription also
            // checks the server flag.
            mSubscription = c.getInt(27) == 1;
        }

        private LocalStore store() {
            // null when the message has no folder, which makes header loads, flag writes and
            // destroy skip the database.
            return mFolder == null ? null : ((LocalFolder) mFolder).getStore();
        }

        /** Reads the stored headers on first use. */
        private void loadHeaders() {
            // Loads once per row id; unstored messages (id below 0) keep their in-memory headers.
            if (mHeadersLoadedFor == mId || mId < 0 || store() == null) {
                return;
            }
            mHeadersLoadedFor = mId;
            Cursor c = store().getDatabase().rawQuery("SELECT name, value FROM headers WHERE message_id = ?"
                    + " ORDER BY id", new String[] { Long.toString(mId) });
            try {
                // With stored rows the in-memory headers are replaced wholesale, and the row's
                // subject is put back if the stored headers lack one. With no rows, the headers
                // built from the row columns stay.
                if (c.getCount() > 0) {
                    String subject = mHeader.getFirstHeader("Subject");
                    mHeader.clear();
                    while (c.moveToNext()) {
                        mHeader.addRawHeader(c.getString(0), c.getString(1));
                    }
                    if (mHeader.getFirstHeader("Subject") == null && subject != null) {
                        mHeader.addRawHeader("Subject", subject);
                    }
                }
            } finally {
                c.close();
            }
        }

        @Override
        public String[] getHeader(String name) throws MessagingException {
            loadHeaders();
            return super.getHeader(name);
        }

        @Override
        public Set<String> getHeaderNames() throws MessagingException {
            loadHeaders();
            return super.getHeaderNames();
        }

        @Override
        protected String getFirstHeader(String name) {
            loadHeaders();
            return super.getFirstHeader(name);
        }

        @Override
        public String getSubject() {
            // Reads mHeader directly instead of through getFirstHeader, so showing a subject in a
            // list never triggers a header query.
            String subject = mHeader.getFirstHeader("Subject");
            return subject == null ? null : MimeUtility.unfoldAndDecode(subject, this);
        }

        @Override
        public void setSubject(String subject) throws MessagingException {
            // Changes only the in-memory header; the subject column changes only when the message
            // is saved again.
            mHeader.setHeader("Subject", subject);
        }

        @Override
        public String getPreview() {
            return mPreview != null ? mPreview : super.getPreview();
        }

        @Override
        public boolean hasAttachments() {
            // A stored message relies on the attachment_count column; an unstored one inspects its
            // own body.
            return mAttachmentCount > 0 || (mId < 0 && super.hasAttachments());
        }

        /**
         * The thread root (the id of the thread's first message).
         */
        public long getRootId() {
            return mRootId;
        }

        public boolean isSubscription() {
            return mSubscription;
        }

        /**
         * The text to show: the HTML part if there is one, else the plain text as HTML.
         * The body must have been fetched (FetchProfile.Item.BODY).
         */
        public String getTextForDisplay() throws MessagingException {
            // HTML wins, plain text is converted to HTML, and the result is null when neither part
            // yields text.
            Part html = MimeUtility.findFirstPartByMimeType(this, "text/html");
            String text = MimeUtility.getTextFromPart(html);
            if (text != null) {
                return text;
            }
            Part plain = MimeUtility.findFirstPartByMimeType(this, "text/plain");
            text = MimeUtility.getTextFromPart(plain);
            return text == null ? null : com.evledex.thinkmail.lib.helper.HtmlConverter.textToHtml(text);
        }

        long dbId() {
            return mId;
        }

        /**
         * Called by saveMessage right after the insert.
         */
        void setStored(long id, LocalFolder folder) {
            mId = id;
            mFolder = folder;
        }

        void setLoadedBody(MimeMultipart mp) throws MessagingException {
            // Stored headers are loaded first; loading them later would clear mHeader and drop the
            // Content-Type set next.
            loadHeaders();
            mBody = mp;
            mHeader.setHeader(MimeHeader.HEADER_CONTENT_TYPE, mp.getContentType());
            // X_DOWNLOADED_FULL marks the body as present in memory; it is not written to the row
            // here.
            mFlags.add(Flag.X_DOWNLOADED_FULL);
        }

        /**
         * Changes the in-memory set only, with no row write.
         */
        void setFlagInternal(Flag flag, boolean set) {
            if (set) {
                mFlags.add(flag);
            } else {
                mFlags.remove(flag);
            }
        }

        /**
         * Changes a flag and, for a stored message, its row.
         */
        @Override
        public void setFlag(Flag flag, boolean set) throws MessagingException {
            // The in-memory flag changes first; then a stored message writes its whole flag list
            // and the matching column. DELETED and X_DESTROYED both map to deleted, so either
            // hides the row from counts and lists.
            super.setFlag(flag, set);
            LocalStore store = store();
            if (store == null || mId < 0) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("flags", flagsToString(getFlags()));
            if (flag == Flag.SEEN) {
                cv.put("read", set ? 1 : 0);
            } else if (flag == Flag.FLAGGED) {
                cv.put("flagged", set ? 1 : 0);
            } else if (flag == Flag.ANSWERED) {
                cv.put("answered", set ? 1 : 0);
            } else if (flag == Flag.FORWARDED) {
                cv.put("forwarded", set ? 1 : 0);
            } else if (flag == Flag.DELETED || flag == Flag.X_DESTROYED) {
                cv.put("deleted", set ? 1 : 0);
            }
            // HTTP messages also keep the server flag object in step and store it as JSON in
            // http_flags.
            if (this instanceof HttpMimeMessage) {
                ((HttpMimeMessage) this).syncHttpFlag(flag, set);
                cv.put("http_flags", ((HttpMimeMessage) this).httpFlagsJson());
            }
            store.getDatabase().update("messages", cv, "id = ?", new String[] { Long.toString(mId) });
            store.notifyChange();
        }

        /**
         * Removes the message (and its attachments) from the store.
         */
        @Override
        public void destroy() throws MessagingException {
            LocalStore store = store();
            if (store == null || mId < 0) {
                return;
            }
            SQLiteDatabase db = store.getDatabase();
            db.beginTransaction();
            try {
                store.deleteMessageRows(db, mId);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // -1 marks the message as unstored, so later setFlag and destroy calls skip the
            // database.
            mId = -1;
            store.notifyChange();
        }
    }

    /**
     * A message of the mail server's HTTP API. Gson fills it from the server's JSON; stored
     * messages of an account are read back as this type too.
     */
    public static class HttpMimeMessage extends LocalMessage {
        /** The server's message id. */
        String mid;
        /** The server folder the message is in. */
        int fid;
        /**
         * Server flags; null when the JSON had none, in which case isSet and putHttpValues use
         * only the local flags.
         */
        HttpFlag flags;
        String subject;
        /** Receive time in seconds. */
        long receiveDate;
        String from;
        String to;
        String cc;
        long size;
        int attachmentNum;
        /** The thread (session) the server put the message in. */
        long mailSession;
        int subscriptionFlag;
        /**
         * Label folder ids; putHttpValues turns {3, 7} into ";3;;7;".
         */
        int[] label;
        /** A meeting invitation's attributes, as the server sends them; null for other mail. */
        com.evledex.thinkmail.lib.httpmail.control.entity.MeetingAttr meetingAttr;

        public HttpMimeMessage() {
        }

        public String getMid() {
            return mid;
        }

        public int getFid() {
            return fid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        @Override
        public String getUid() {
            // Server messages without a uid use their mid, so saveMessage stores the mid as uid
            // and updateByMids finds the row by either column.
            return mUid != null ? mUid : mid;
        }

        public HttpFlag getHttpFlags() {
            // Created on demand so syncHttpFlag always has an object to set; once it exists, isSet
            // consults it and http_flags is stored.
            if (flags == null) {
                flags = new HttpFlag();
            }
            return flags;
        }

        /**
         * The sender as the server wrote it (HTML-escaped).
         */
        public String getHttpFrom() {
            return from;
        }

        public int[] getLabel() {
            // Never null: a missing list is returned as an empty array.
            if (label == null) {
                return new int[0];
            }
            return label;
        }

        @Override
        public String getSubject() {
            String s = super.getSubject();
            // The Subject header first, the server's subject field second.
            return s != null ? s : subject;
        }

        @Override
        public Address[] getFrom() {
            Address[] a = super.getFrom();
            // With no parsed sender, the server's escaped from string is unescaped, parsed and
            // cached in mFrom, so later calls take the first branch.
            if ((a == null || a.length == 0) && from != null) {
                mFrom = Address.parseUnencoded(Address.revertHttpAddressQuato(Address.revertHttpString(from)));
                return mFrom;
            }
            return a;
        }

        @Override
        public Address[] getRecipients(RecipientType type) throws MessagingException {
            Address[] a = super.getRecipients(type);
            if (a == null || a.length == 0) {
                // Only TO and CC have server fields; for other types the parent's result is
                // returned. These parses are not cached.
                String list = type == RecipientType.TO ? to : type == RecipientType.CC ? cc : null;
                if (list != null) {
                    a = Address.parseUnencoded(Address.revertHttpAddressQuato(Address.revertHttpString(list)));
                }
            }
            return a;
        }

        @Override
        public Date getSentDate() {
            Date d = super.getSentDate();
            if (d == null && receiveDate > 0) {
                // receiveDate is in seconds, so 60 becomes 60000 ms; 0 or less means none and
                // leaves null, so saveMessage falls back further.
                d = new Date(receiveDate * 1000L);
            }
            return d;
        }

        @Override
        public Date getInternalDate() {
            Date d = super.getInternalDate();
            if (d == null && receiveDate > 0) {
                d = new Date(receiveDate * 1000L);
            }
            return d;
        }

        @Override
        public int getSize() {
            // The stored size wins when positive; otherwise the server's long size is cast to int.
            return mSize > 0 ? mSize : (int) size;
        }

        @Override
        public boolean hasAttachments() {
            return attachmentNum > 0 || super.hasAttachments();
        }

        @Override
        public boolean isSet(Flag flag) {
            // With server flags present, each of these four flags is set when the server says 1 or
            // the local set has it; setFlag changes both sides through syncHttpFlag.
            if (flags != null) {
                switch (flag) {
                    case SEEN:
                        return flags.getRead() == 1 || mFlags.contains(flag);
                    case FLAGGED:
                        return flags.getStarFlag() == 1 || mFlags.contains(flag);
                    case ANSWERED:
                        return flags.getReplied() == 1 || mFlags.contains(flag);
                    case FORWARDED:
                        return flags.getForwarded() == 1 || mFlags.contains(flag);
                    default:
                        break;
                }
            }
            return super.isSet(flag);
        }

        @Override
        public boolean isSubscription() {
            return subscriptionFlag == 1 || super.isSubscription();
        }

        @Override
        public int getIsMeetting() {
            // Any meeting attributes make the message a meeting (1), and the server's
            // participation status becomes the meeting status.
            return meetingAttr != null ? 1 : super.getIsMeetting();
        }

        @Override
        public int getMeettingStatus() {
            return meetingAttr != null ? meetingAttr.getPartStat() : super.getMeettingStatus();
        }

        /** The organizer of an invitation from the server is its sender. */
        @Override
        public String getMeettingOrganizer() {
            if (meetingAttr != null) {
                Address[] a = getFrom();
                return a != null && a.length > 0 ? a[0].toFriendly() : null;
            }
            return super.getMeettingOrganizer();
        }

        /**
         * Mirrors the four local flags onto the server flag object; other flags change nothing
         * here.
         */
        void syncHttpFlag(Flag flag, boolean set) {
            HttpFlag f = getHttpFlags();
            if (flag == Flag.SEEN) {
                f.setRead(set ? 1 : 0);
            } else if (flag == Flag.FLAGGED) {
                f.setStarFlag(set ? 1 : 0);
            } else if (flag == Flag.ANSWERED) {
                f.setReplied(set ? 1 : 0);
            } else if (flag == Flag.FORWARDED) {
                f.setForwarded(set ? 1 : 0);
            }
        }

        /**
         * null when no server flags exist, so http_flags stays NULL.
         */
        String httpFlagsJson() {
            return flags == null ? null : new com.google.gson.Gson().toJson(flags);
        }

        /**
         * Reverse of httpFlagsJson; a NULL column leaves flags null.
         */
        void readHttpFlags(String json) {
            flags = json == null ? null : new com.google.gson.Gson().fromJson(json, HttpFlag.class);
        }

        /**
         * The server values that have their own columns.
         */
        void putHttpValues(ContentValues cv) {
            // Called after saveMessage filled the generic columns, so keys put here replace
            // theirs.
            cv.put("mid", mid);
            cv.put("session", mailSession);
            cv.put("http_flags", httpFlagsJson());
            if (flags != null) {
                cv.put("read", isSet(Flag.SEEN) ? 1 : 0);
                cv.put("flagged", isSet(Flag.FLAGGED) ? 1 : 0);
                cv.put("answered", isSet(Flag.ANSWERED) ? 1 : 0);
                cv.put("forwarded", isSet(Flag.FORWARDED) ? 1 : 0);
                cv.put("todo", flags.getTaskFlag());
                cv.put("callbacked", flags.getRecallok());
                cv.put("top", flags.getTop());
            }
            // A server count of 0 keeps the count of attachment parts found in the body.
            if (attachmentNum > 0) {
                cv.put("attachment_count", attachmentNum);
            }
            cv.put("subscription", subscriptionFlag == 1 ? 1 : 0);
            // Subscription mail records its first sender's friendly name, which
            // getMessageDataBySendName matches.
            if (subscriptionFlag == 1) {
                Address[] a = getFrom();
                cv.put("send_name", a.length > 0 ? a[0].toFriendly() : null);
            }
            // Each id is wrapped in semicolons, so {3, 7} gives ";3;;7;"; with no labels the
            // column stays NULL in the newly inserted row.
            if (label != null && label.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (int l : label) {
                    sb.append(';').append(l).append(';');
                }
                cv.put("label", sb.toString());
            }
        }
    }

    /**
     * A message id in the server's list of new mail (ListNewMessageUidsControl).
     */
    public static class Mid {
        String mid;

        public String getMid() {
            return mid;
        }
    }

    /**
     * One attachment of a message in the attachment manager.
     */
    public static class AttachmentInfo {
        public long id;
        public String name;
        public String mimeType;
        public long size;
        public Uri uri;
    }
}
