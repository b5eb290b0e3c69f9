/*
 * Answers message-list queries for one account by building nested SQLite SQL over its local
 * store's messages joined with their folders. query() matches the URI and collects WHERE terms and
 * their arguments in the order their placeholders appear. It then optionally groups rows by thread
 * root, and applies the projection and sort order on the outermost SELECT. The cursor is tied to
 * the account's notification URI, and all writes are refused.
 */
package com.evledex.thinkmail.lib.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Read-only access to the message lists of the accounts' local stores, for the list and thread
 * screens' loaders:
 * <ul>
 * <li>account/&lt;uuid&gt;/messages: one row per message</li>
 * <li>account/&lt;uuid&gt;/messages/threaded: one row per thread (its newest message) with
 * thread_count</li>
 * <li>account/&lt;uuid&gt;/thread/&lt;root id&gt;: the messages of one thread</li>
 * </ul>
 * Columns are those of MessageQuery; every row also has "_id" (the message id). The selection
 * (e.g. from SqlQueryBuilder) applies to the message rows before threading.
 */
public class EmailProvider extends ContentProvider {
    public static final String AUTHORITY = "com.evledex.thinkmail.provider.email";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final int MESSAGES = 1;
    private static final int MESSAGES_THREADED = 2;
    private static final int MESSAGES_THREAD = 3;

    /**
     * In these patterns, * matches one path segment and # only a numeric one, so a thread URI with
     * a non-numeric root is NO_MATCH.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, "account/*/messages", MESSAGES);
        sUriMatcher.addURI(AUTHORITY, "account/*/messages/threaded", MESSAGES_THREADED);
        sUriMatcher.addURI(AUTHORITY, "account/*/thread/#", MESSAGES_THREAD);
    }

    /** The columns a message row offers, as SQL over messages joined with folders. */
    private static final String MESSAGE_ROWS = "SELECT messages.id AS id, messages.id AS _id, uid,"
            + " internal_date, subject, date, flags, sender_list, to_list, cc_list, read, flagged,"
            + " answered, forwarded, attachment_count, folder_id, preview, root, ? AS account_uuid,"
            + " folders.name AS name, todo, label, denyforward, is_meetting, location, starttime,"
            + " endtime, meetting_status, meetting_uid, callbacked, message_id, mid,"
            + " text_content, html_content"
            + " FROM messages JOIN folders ON folders.id = messages.folder_id WHERE deleted = 0";

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Unlike the attachment provider, an unknown account UUID raises IllegalArgumentException here
     * instead of returning null.
     */
    private LocalStore getStore(String accountUuid) throws MessagingException {
        LocalStore store = LocalStore.getInstance(accountUuid);
        if (store == null) {
            Account account = Preferences.getPreferences(getContext()).getAccount(accountUuid);
            if (account == null) {
                throw new IllegalArgumentException("Unknown account: " + accountUuid);
            }
            store = LocalStore.getInstance(account, getContext());
        }
        return store;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = sUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> segments = uri.getPathSegments();
        // Segment 0 is the literal "account", so the UUID is segment 1 and, for thread URIs, the
        // root id is segment 3.
        String accountUuid = segments.get(1);

        List<String> args = new ArrayList<String>();
        // The account UUID must be the first argument because the only placeholder in
        // MESSAGE_ROWS, the account_uuid column, comes before every WHERE term. Then come the root
        // id and the caller's selection arguments, matching their positions in the SQL.
        args.add(accountUuid);
        // Deleted messages never appear, since MESSAGE_ROWS already filters deleted = 0; further
        // terms go on this wrapping SELECT.
        StringBuilder rows = new StringBuilder("SELECT * FROM (" + MESSAGE_ROWS + ")");
        List<String> where = new ArrayList<String>();
        if (match == MESSAGES_THREAD) {
            where.add("root = ?");
            args.add(segments.get(3));
        }
        // The caller's selection is parenthesized so an OR inside it cannot escape the AND with
        // the root filter.
        if (!TextUtils.isEmpty(selection)) {
            where.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        if (!where.isEmpty()) {
            rows.append(" WHERE ").append(TextUtils.join(" AND ", where));
        }

        String source;
        if (match == MESSAGES_THREADED) {
            // SQLite takes the other columns of an aggregate row from the row with MAX(date):
            // each thread shows its newest message
            source = "SELECT *, MAX(date) AS thread_date, COUNT(*) AS thread_count FROM (" + rows
                    + ") GROUP BY root";
        } else {
            source = rows.toString();
        }

        String columns;
        if (projection == null) {
            columns = "*";
        } else {
            List<String> cols = new ArrayList<String>(Arrays.asList(projection));
            // _id is appended when missing because Android's CursorAdapter requires that column.
            if (!cols.contains("_id")) {
                cols.add("_id");
            }
            columns = TextUtils.join(", ", cols);
        }
        // For account abc with selection read = 0, a thread URI for root 42 runs SELECT ... FROM
        // (SELECT * FROM (MESSAGE_ROWS) WHERE root = ? AND (read = 0)) with arguments abc and 42.
        // The sort order applies to the outermost query, so threaded lists can sort by
        // thread_date.
        String sql = "SELECT " + columns + " FROM (" + source + ")"
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        try {
            SQLiteDatabase db = getStore(accountUuid).getDatabase();
            Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
            // Cursors observe the account-level URI, so a change notified there or below it
            // reaches every list and thread cursor of that account.
            cursor.setNotificationUri(getContext().getContentResolver(),
                    Uri.withAppendedPath(CONTENT_URI, "account/" + accountUuid));
            return cursor;
        } catch (MessagingException e) {
            // query() cannot declare the checked exception, so store failures surface unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is offered for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("EmailProvider is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("EmailProvider is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("EmailProvider is read-only");
    }
}
