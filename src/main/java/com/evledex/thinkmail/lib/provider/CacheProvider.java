/*
 * Stores cached mail content and attachment metadata in a local SQLite database and exposes the
 * two tables, msgcaches and attachcaches, through content URIs. initProviderInfo has to run before
 * any request. It rebuilds the authority from the application's package name, replaces the public
 * URI fields and registers both table paths with the shared UriMatcher, which starts out empty.
 * insert, delete, query and update each map the matched code to a table name and pass the caller's
 * selection straight to SQLiteDatabase. DatabaseHelper owns the schema: it creates both tables
 * when the file is first opened and adds the meeting columns when a version-1 file is upgraded.
 */
package com.evledex.thinkmail.lib.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

/**
 * <p>Title: CacheProvider</p>
 * <p>Description: 缓存邮件内容与附件信息</p>
 */
public class CacheProvider extends ContentProvider {
    // UriMatcher中增加的变量
    private static final int CODE_CACHEMSG = 1;
    private static final int CODE_CACHEATTACH = 2;
    /**
     * Default authority. initProviderInfo overwrites it and the three URI fields below, so any
     * code that read these fields before that call keeps the old values.
     */
    private static String AUTHORITY = "com.evledex.thinkmail.provider.cacheinfos";
    /**
     * Root URI of the provider. notifyChange signals it after each successful insert and each
     * update that changed rows, so one observer registered here hears changes to both tables.
     */
    public static Uri CONTENT_HEAD_URI = Uri.parse("content://" + AUTHORITY);
    public static Uri CONTENT_URI_CACHEMSG = Uri.parse("content://" + AUTHORITY + "/msgcaches");
    public static Uri CONTENT_URI_CACHEATTACH = Uri.parse("content://" + AUTHORITY
            + "/attachcaches");

    private static final String DATABASE_NAME = "cacheinfos.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files. onCreate and
     * onUpgrade must then end up with the same columns.
     */
    private static final int DATABASE_VERSION = 2;

    //Database
    private DatabaseHelper mDatabaseHelper;

    //Uri
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected void throwUnknownUriException(Uri uri) {
        throw new IllegalArgumentException("Unknown URI : " + uri);
    }

    public String getType(Uri uri) {
        return null;
    }

    /**
     * Resolves the table from the URI, inserts the row and returns the URI with the new row id
     * appended. It returns null when SQLiteDatabase.insert reports failure with -1. Example: a row
     * given id 7 in msgcaches returns the msgcaches URI with /7 appended, and both that URI and
     * the root URI are notified.
     */
    public Uri insert(Uri uri, ContentValues contentvalues) {
        Uri rUri = null;
        int match = sUriMatcher.match(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String table;
        switch (match) {
            case CODE_CACHEMSG:
                table = DatabaseHelper.CACHE_MSG_TABLE_NAME;
                break;
            case CODE_CACHEATTACH:
                table = DatabaseHelper.CACHE_ATTACH_TABLE_NAME;
                break;
            default:
                // Reached for any URI that initProviderInfo did not register, which includes every
                // URI before that method has run.
                throw new IllegalArgumentException("Unknown URI :" + uri);
        }
        long rId = db.insert(table, null, contentvalues);
        if (rId > 0) {
            rUri = ContentUris.withAppendedId(uri, rId);
            notifyChange(rUri);
        }
        return rUri;
    }

    /**
     * Returns the number of rows that SQLiteDatabase.delete removed from the matched table. Unlike
     * insert and update, this path does not call notifyChange.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String table;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case CODE_CACHEMSG:
                table = DatabaseHelper.CACHE_MSG_TABLE_NAME;
                break;
            case CODE_CACHEATTACH:
                table = DatabaseHelper.CACHE_ATTACH_TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI :" + uri);
        }
        return db.delete(table, selection, selectionArgs);
    }

    /**
     * Picks the table and a default ascending order for it, and lets a non-empty sortOrder replace
     * that default. It then registers the request URI on the returned cursor so the cursor hears
     * later change notifications for that URI.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor;
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String table = null;
        String orderBy = null;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case CODE_CACHEMSG:
                table = DatabaseHelper.CACHE_MSG_TABLE_NAME;
                // Message rows default to oldest internal_date first, and attachment rows to
                // ascending id, which is insertion order for the autoincrement key.
                orderBy = DatabaseHelper.CacheMsgTableColumns.INTERNAL_DATE + " ASC ";
                if (!TextUtils.isEmpty(sortOrder)) {
                    orderBy = sortOrder;
                }
                break;
            case CODE_CACHEATTACH:
                table = DatabaseHelper.CACHE_ATTACH_TABLE_NAME;
                orderBy = DatabaseHelper.CacheAttachTableColumns.ID + " ASC ";
                if (!TextUtils.isEmpty(sortOrder)) {
                    orderBy = sortOrder;
                }
                break;
            default:
        }
        // Projection, selection and selection arguments go to SQLite unchanged, so callers must
        // use the column strings defined in DatabaseHelper.
        cursor = db.query(table, projection, selection, selectionArgs, null, null, orderBy);
        if (null != cursor) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Updates the rows matched by the caller's selection in the chosen table. It notifies only
     * when at least one row changed, and the URI it notifies is the table URI as given, with no
     * row id appended.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        String table = null;
        int match = sUriMatcher.match(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        switch (match) {
            case CODE_CACHEMSG:
                table = DatabaseHelper.CACHE_MSG_TABLE_NAME;
                break;

            case CODE_CACHEATTACH:
                table = DatabaseHelper.CACHE_ATTACH_TABLE_NAME;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        count = db.update(table, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Signals the root URI first and then the specific URI. The second call is skipped when the
     * two URIs are equal, so the root is not signalled twice.
     */
    protected void notifyChange(Uri uri) {
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(CONTENT_HEAD_URI, null);

        if (!uri.equals(CONTENT_HEAD_URI)) {
            cr.notifyChange(uri, null);
        }
    }

    /**
     * Only builds the helper. The database file is opened, or created, by the first
     * getWritableDatabase call inside a request method.
     */
    public boolean onCreate() {
        mDatabaseHelper = new DatabaseHelper(getContext());
        return false;
    }

    /**
     * Owns the cacheinfos.db schema. The table and column constants here are the names that the
     * provider methods and any caller selections have to use.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        // msgcaches table
        public static final String CACHE_MSG_TABLE_NAME = "msgcaches";

        /**
         * Column names for msgcaches. The string values, not the constant names, appear in SQL;
         * for example IS_MEETING is stored as is_meetting.
         */
        public static class CacheMsgTableColumns {
            public static final String ID = "id";
            public static final String UID = "uid";
            public static final String SUBJECT = "subject";
            public static final String TOLIST = "to_list";
            public static final String CCLIST = "cc_list";
            public static final String HTML_CONTENT = "html_content";
            public static final String TEXT_CONTENT = "text_content";
            public static final String DATE = "date";
            public static final String INTERNAL_DATE = "internal_date";
            public static final String IS_MEETING = "is_meetting";
            public static final String MEETTING_STATUS = "meetting_status";
            public static final String MEETTING_UID = "meetting_uid";
            public static final String MEETTING_ORGANIZER = "meetting_organizer";
        }

        // attachcaches table
        public static final String CACHE_ATTACH_TABLE_NAME = "attachcaches";

        /**
         * Column names for attachcaches. Several are camel-case strings, such as fileId and
         * fileOffSet, so SQL has to use these constants rather than retyped names.
         */
        public static class CacheAttachTableColumns {
            public static final String ID = "id";
            public static final String MESSAGE_ID = "message_id";
            public static final String FILE_ID = "fileId";
            public static final String TYPE = "type";
            public static final String FILE_NAME = "fileName";
            public static final String MODE = "mode";
            public static final String CONTENT_TYPE = "contentType";
            public static final String FILE_SIZE = "fileSize";
            public static final String FILE_OFFSET = "fileOffSet";
            public static final String FILEREAL_SIZE = "fileRealSize";
            public static final String ENCODING = "encoding";
            public static final String INLINED = "inlined";
            public static final String DELETED = "deleted";
            public static final String URL = "url";
        }

        /**
         * Set by onCreate and onUpgrade before any table builder runs, because createMsgTable and
         * createAttachTable read this field instead of taking a parameter.
         */
        private SQLiteDatabase db;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file does not exist yet, so it has to build the full current
         * schema, meeting columns included. SQLiteOpenHelper does not call onUpgrade for a file
         * created this way.
         */
        public void onCreate(SQLiteDatabase db) {
            this.db = db;
            createMsgTable();
            createAttachTable();
        }

        /**
         * Each TEXT column defaults to NULL and each INTEGER column to 0, so an insert that omits
         * a column stores that default.
         */
        private void createMsgTable() {
            StringBuilder cacheMsgSQL = new StringBuilder();
            cacheMsgSQL.append("CREATE TABLE ").append(CACHE_MSG_TABLE_NAME).append(" (")
                    .append(CacheMsgTableColumns.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(CacheMsgTableColumns.UID).append(" TEXT DEFAULT NULL,")
                    .append(CacheMsgTableColumns.SUBJECT).append(" TEXT DEFAULT NULL,")
                    .append(CacheMsgTableColumns.TOLIST).append(" TEXT DEFAULT NULL,")
                    .append(CacheMsgTableColumns.CCLIST).append(" TEXT DEFAULT NULL,")
                    .append(CacheMsgTableColumns.HTML_CONTENT).append(" TEXT DEFAULT NULL,")
                    .append(CacheMsgTableColumns.TEXT_CONTENT).append(" TEXT DEFAULT NULL,")
                    .append(CacheMsgTableColumns.DATE).append(" INTEGER DEFAULT 0,")
                    .append(CacheMsgTableColumns.INTERNAL_DATE).append(" INTEGER DEFAULT 0,")
                    .append(CacheMsgTableColumns.IS_MEETING).append(" INTEGER DEFAULT 0,")
                    .append(CacheMsgTableColumns.MEETTING_STATUS).append(" INTEGER DEFAULT 0,")
                    .append(CacheMsgTableColumns.MEETTING_UID).append(" TEXT DEFAULT NULL,")
                    .append(CacheMsgTableColumns.MEETTING_ORGANIZER).append(" TEXT DEFAULT NULL);");
            db.execSQL(cacheMsgSQL.toString());
        }

        private void createAttachTable() {
            StringBuilder cacheAttachSQL = new StringBuilder();
            cacheAttachSQL.append("CREATE TABLE ").append(CACHE_ATTACH_TABLE_NAME).append(" (")
                    .append(CacheAttachTableColumns.ID)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(CacheAttachTableColumns.MESSAGE_ID).append(" INTEGER DEFAULT 0,")
                    .append(CacheAttachTableColumns.FILE_ID).append(" TEXT DEFAULT NULL,")
                    .append(CacheAttachTableColumns.TYPE).append(" TEXT DEFAULT NULL,")
                    .append(CacheAttachTableColumns.FILE_NAME).append(" TEXT DEFAULT NULL,")
                    .append(CacheAttachTableColumns.MODE).append(" TEXT DEFAULT NULL,")
                    .append(CacheAttachTableColumns.CONTENT_TYPE).append(" TEXT DEFAULT NULL,")
                    .append(CacheAttachTableColumns.FILE_SIZE).append(" INTEGER DEFAULT 0,")
                    .append(CacheAttachTableColumns.FILE_OFFSET).append(" INTEGER DEFAULT 0,")
                    .append(CacheAttachTableColumns.FILEREAL_SIZE).append(" INTEGER DEFAULT 0,")
                    .append(CacheAttachTableColumns.ENCODING).append(" INTEGER DEFAULT 0,")
                    .append(CacheAttachTableColumns.INLINED).append(" INTEGER DEFAULT 0,")
                    .append(CacheAttachTableColumns.DELETED).append(" INTEGER DEFAULT 0,")
                    .append(CacheAttachTableColumns.URL).append(" TEXT DEFAULT NULL);");
            db.execSQL(cacheAttachSQL.toString());
        }

        /**
         * Applies per-version steps guarded by oldVersion. Example: a version-1 file opened with
         * DATABASE_VERSION 2 gets the four meeting columns added to msgcaches, and attachcaches is
         * left unchanged. A later version needs its own guarded block after this one, so that an
         * old file passes through every step in order.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.db = db;
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE " + CACHE_MSG_TABLE_NAME + " ADD "
                        + CacheMsgTableColumns.IS_MEETING + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + CACHE_MSG_TABLE_NAME + " ADD "
                        + CacheMsgTableColumns.MEETTING_STATUS + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + CACHE_MSG_TABLE_NAME + " ADD "
                        + CacheMsgTableColumns.MEETTING_UID + " TEXT DEFAULT NULL");
                db.execSQL("ALTER TABLE " + CACHE_MSG_TABLE_NAME + " ADD "
                        + CacheMsgTableColumns.MEETTING_ORGANIZER + " TEXT DEFAULT NULL");
            }
        }
    }

    /**
     * 根据包名修改authority
     */
    public static void initProviderInfo() {
        // Needs the SDK manager's application to be set. The authority becomes the package name
        // plus .provider.cacheinfos, and the platform routes resolver calls here only if that
        // string matches the authority the provider is registered under.
        String packageNameString = ThinkMailSDKManager.instance.getApplication().getPackageName();
        AUTHORITY = packageNameString + ".provider.cacheinfos";

        CONTENT_HEAD_URI = Uri.parse("content://" + AUTHORITY);
        CONTENT_URI_CACHEMSG = Uri.parse("content://" + AUTHORITY + "/msgcaches");
        CONTENT_URI_CACHEATTACH = Uri.parse("content://" + AUTHORITY + "/attachcaches");

        // 关联代码和uri
        sUriMatcher.addURI(AUTHORITY, DatabaseHelper.CACHE_MSG_TABLE_NAME, CODE_CACHEMSG);
        // Paths match the table names exactly, so only the bare msgcaches and attachcaches URIs
        // resolve. A URI with a row id appended, such as the one insert returns, matches neither.
        sUriMatcher.addURI(AUTHORITY, DatabaseHelper.CACHE_ATTACH_TABLE_NAME, CODE_CACHEATTACH);
    }
}
