/*
 * Stores cloud-message records and their attachment records in a local SQLite database, and serves
 * both tables to other components as a content provider. initProviderInfo rebuilds the authority
 * and URIs from the app's package name and registers both table paths with sUriMatcher, so it must
 * run before any call reaches the provider. Until then every match fails, and delete, insert and
 * update throw. DatabaseHelper creates both tables the first time the database is opened. insert
 * and update then signal observers through notifyChange, which is what refreshes the cursors that
 * query returned.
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

/*
 * 云信转存的字段保存
 */
public class CloudMsgProvider extends ContentProvider {

    /**
     * 数据库名称
     */
    private static final String DATABASE_NAME = "cloudmsg.db";

    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * authorities
     */
    private static String AUTHORITY = "com.evledex.thinkmail.provider.cloudmsg";

    /**
     * content://{AUTHORITY}
     */
    public static Uri CONTENT_HEAD_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * content://{AUTHORITY}/CloudMsgInfo
     */
    public static Uri CONTENT_URI_CLOUDMSG = Uri.parse("content://"
            + AUTHORITY + "/CloudMsgInfo");

    /**
     * content://{AUTHORITY}/CloudAttachInfo
     */
    public static Uri CONTENT_URI_CLOUDATTACH = Uri.parse("content://"
            + AUTHORITY + "/CloudAttachInfo");

    /**
     * 匹配到云信表时的返回码
     */
    private static final int CODE_CLOUDMSG = 1;

    /**
     * Code that sUriMatcher returns for the CloudAttachInfo path; CODE_CLOUDMSG is the one for
     * CloudMsgInfo.
     */
    private static final int CODE_CLOUDATTACH = 2;

    /**
     * 匹配不到任何Uri时的返回码
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * 数据库连接
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * mDatabaseHelper is only constructed here; the database file is opened or created later, the
     * first time a CRUD method calls getWritableDatabase.
     */
    @Override
    public boolean onCreate() {
        mDatabaseHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public int delete(Uri uri, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int count;
        String tableName = "";
        int code = sUriMatcher.match(uri);
        switch (code) {
            case CODE_CLOUDMSG:
                tableName = MessageCloudMsgTab.TABLE_NAME;
                break;
            case CODE_CLOUDATTACH:
                tableName = CloudAttachTab.TABLE_NAME;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI :" + uri);
        }
        // selection and selectionArgs pass straight to SQLite, so a null selection deletes every
        // row of the chosen table. No change notification is sent here.
        count = db.delete(tableName, selection, selectionArgs);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        String tableName = "";
        int code = sUriMatcher.match(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        switch (code) {
            case CODE_CLOUDMSG:
                tableName = MessageCloudMsgTab.TABLE_NAME;
                break;
            case CODE_CLOUDATTACH:
                tableName = CloudAttachTab.TABLE_NAME;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI :" + uri);
        }
        // SQLiteDatabase.insert returns -1 when the row cannot be written, so a failed insert
        // returns null and notifies no one.
        long rowId = db.insert(tableName, null, values);
        if (rowId > 0) {
            resultUri = ContentUris.withAppendedId(uri, rowId);
            notifyChange(resultUri);
        }
        return resultUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String tableName = null;
        String orderBy = null;
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int code = sUriMatcher.match(uri);
        switch (code) {
            case CODE_CLOUDMSG:
                tableName = MessageCloudMsgTab.TABLE_NAME;
                // When the caller passes a null or empty sortOrder, rows come back in ascending
                // _id order, which for these AUTOINCREMENT keys is insertion order.
                orderBy = Field._id + " ASC ";
                if (!TextUtils.isEmpty(sortOrder)) {
                    orderBy = sortOrder;
                }
                break;
            case CODE_CLOUDATTACH:
                tableName = CloudAttachTab.TABLE_NAME;
                orderBy = Field._id + " ASC ";
                if (!TextUtils.isEmpty(sortOrder)) {
                    orderBy = sortOrder;
                }
                break;

            default:
                break;
        }
        Cursor cursor = db.query(tableName, projection, selection,
                selectionArgs, null, null, orderBy);

        if (cursor != null) {
            // Ties the cursor to the URI it was queried with, so the notifyChange calls made by
            // insert and update tell it that its data has changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        String tableName = "";

        int code = sUriMatcher.match(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        switch (code) {
            case CODE_CLOUDMSG:
                tableName = MessageCloudMsgTab.TABLE_NAME;
                break;
            case CODE_CLOUDATTACH:
                tableName = CloudAttachTab.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        count = db.update(tableName, values, selection, selectionArgs);
        // Observers are signalled only when at least one row actually changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Always signals CONTENT_HEAD_URI first, so an observer registered on the provider root hears
     * about every insert and update. The specific URI is signalled as well, unless it is the root
     * itself, so the root is never notified twice for one change.
     */
    protected void notifyChange(Uri uri) {
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(CloudMsgProvider.CONTENT_HEAD_URI, null);
        if (!uri.equals(CloudMsgProvider.CONTENT_HEAD_URI)) {
            cr.notifyChange(uri, null);
        }
    }

    protected void throwUnknownUriException(Uri uri) {
        throw new IllegalArgumentException("Unknown URI : " + uri);
    }

    /**
     * Column names shared by both table definitions below. CURRENTMSGID and ORGINMSGID_CLOUDMAIL
     * are used only in CloudMsgInfo. CLOUDMSGID and the attachment columns are used only in
     * CloudAttachInfo. ACCOUNTUID, _id and the reserve columns appear in both.
     */
    public class Field {
        public static final String _id = "_id";

        /**
         * 账号uid
         */
        public static final String ACCOUNTUID = "accountuid";

        /**
         * 云信id
         */
        public static final String CLOUDMSGID = "cloudmsgid";

        /**
         * 当前邮件id
         */
        public static final String CURRENTMSGID = "currentmsgid";

        /**
         * 原始邮件id
         */
        public static final String ORGINMSGID_CLOUDMAIL = "orginmsgid";

        /*******************云主存附件*******************/
        /**
         * 附件fileID
         */
        public static final String FILEID_ATTACH = "fileid";

        /**
         * 附件partID
         */
        public static final String PARTID_ATTACH = "partid";

        /**
         * 附件名称
         */
        public static final String NAME_ATTACH = "name";

        /**
         * 附件大小
         */
        public static final String SIZE_ATTACH = "size";

        /**
         * 附件类型
         */
        public static final String TYPE_ATTACH = "type";

        /**
         * 预留字段
         */
        public static final String RESERVE1 = "reserve1";

        public static final String RESERVE2 = "reserve2";

        public static final String RESERVE3 = "reserve3";
    }

    /**
     * 邮件转存到云信表
     *
     * @table CloudMsgInfo
     */
    private final static class MessageCloudMsgTab {
        /**
         * Also used as the URI path segment in initProviderInfo, so renaming the table changes the
         * provider's URIs too.
         */
        public static final String TABLE_NAME = "CloudMsgInfo";

        /**
         * 建表语句
         */
        public static final String CREATE_TAB_SQL = "CREATE TABLE "
                + MessageCloudMsgTab.TABLE_NAME + " ("
                + Field._id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Field.ACCOUNTUID + " TEXT DEFAULT NULL,"
                + Field.CURRENTMSGID + " TEXT DEFAULT NULL,"
                + Field.ORGINMSGID_CLOUDMAIL + " TEXT DEFAULT NULL,"
                + Field.RESERVE1 + " TEXT DEFAULT NULL,"
                + Field.RESERVE2 + " TEXT DEFAULT NULL,"
                + Field.RESERVE3 + " TEXT DEFAULT NULL);";
    }

    /**
     * 云信附件表
     *
     * @table CloudAttachInfo
     */
    private final static class CloudAttachTab {
        public static final String TABLE_NAME = "CloudAttachInfo";

        /**
         * 建表语句
         */
        public static final String CREATE_TAB_SQL = "CREATE TABLE "
                + CloudAttachTab.TABLE_NAME
                + " ("
                + Field._id
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Field.CLOUDMSGID + " TEXT DEFAULT NULL,"
                + Field.ACCOUNTUID + " TEXT DEFAULT NULL,"
                + Field.NAME_ATTACH + " TEXT DEFAULT NULL,"
                + Field.TYPE_ATTACH + " TEXT DEFAULT NULL,"
                + Field.SIZE_ATTACH + " TEXT DEFAULT NULL,"
                + Field.FILEID_ATTACH + " TEXT DEFAULT NULL,"
                + Field.PARTID_ATTACH + " TEXT DEFAULT NULL,"
                + Field.RESERVE1 + " TEXT DEFAULT NULL,"
                + Field.RESERVE2 + " TEXT DEFAULT NULL,"
                + Field.RESERVE3 + " TEXT DEFAULT NULL);";
    }

    /**
     * 用于管理数据库的创建和版本管理的帮助类
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private SQLiteDatabase db;

        /**
         * Opens cloudmsg.db at DATABASE_VERSION; raising that constant makes SQLiteOpenHelper call
         * onUpgrade on existing installs.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * 生成数据库：自动调用
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            this.db = db;
            db.execSQL(MessageCloudMsgTab.CREATE_TAB_SQL);
            db.execSQL(CloudAttachTab.CREATE_TAB_SQL);
        }

        /**
         * 数据库版本号更新：自动调用,或者手动调用
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.db = db;
        }

    }

    /*
     * 设置authority
     */
    public static void initProviderInfo() {
        AUTHORITY = ThinkMailSDKManager.instance.getApplication()
                .getPackageName() + ".provider.cloudmsg";
        CONTENT_HEAD_URI = Uri.parse("content://" + AUTHORITY);
        CONTENT_URI_CLOUDMSG = Uri.parse("content://" + AUTHORITY + "/"
                + MessageCloudMsgTab.TABLE_NAME);
        CONTENT_URI_CLOUDATTACH = Uri.parse("content://" + AUTHORITY + "/"
                + CloudAttachTab.TABLE_NAME);
        // These registrations are what let the CRUD methods resolve a table, and the authority
        // they use must match the provider's declared authority for requests to arrive here at
        // all.
        sUriMatcher.addURI(AUTHORITY, MessageCloudMsgTab.TABLE_NAME,
                CODE_CLOUDMSG);
        sUriMatcher.addURI(AUTHORITY, CloudAttachTab.TABLE_NAME,
                CODE_CLOUDATTACH);
    }
}
