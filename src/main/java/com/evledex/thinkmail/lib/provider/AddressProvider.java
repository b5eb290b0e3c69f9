/*
 * Exposes the mail library's contact data as a ContentProvider backed by one SQLite file,
 * address.db. A static UriMatcher maps each URI path to an integer code, and insert, delete, query
 * and update switch on that code to pick a table or a fixed SQL statement, most of them scoped by
 * a hostMail value taken from the URI or from the values. initProviderInfo rebuilds every public
 * URI and adds matcher entries under the application's package name, so it has to run before
 * callers build URIs from these fields. Every successful write goes through notifyChange, and
 * every cursor returned by query is registered for change notifications on its request URI. The
 * nested DatabaseHelper creates the schema and upgrades older files step by step to version 15.
 */
package com.evledex.thinkmail.lib.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactLocalCache;
import com.evledex.thinkmail.lib.mail.contact.personal.PhoneContact;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Provider of contacts
 */
public class AddressProvider extends ContentProvider
{
    private static final String TAG = AddressProvider.class.getSimpleName();
    
    /**
     * Not final: initProviderInfo overwrites it with the package name, and every URI and matcher
     * entry is built from whatever value it holds at that moment.
     */
    public static String AUTHORITY = "com.evledex.thinkmail";
    
    /**
     * Root URI of the authority; notifyChange always notifies it first, so an observer on this URI
     * hears about every write made through the provider.
     */
    public static Uri CONTENT_HEAD_URI = Uri.parse("content://" + AUTHORITY);

    public static Uri CONTENT_URI_ADDRESS = Uri.parse("content://" + AUTHORITY + "/Address");
    
    public static Uri CONTENT_URI_CORP = Uri.parse("content://" + AUTHORITY + "/Corp");

    public static Uri CONTENT_URI_ORGANIZATION = Uri.parse("content://" + AUTHORITY + "/Organization");

    public static Uri CONTENT_URI_USER = Uri.parse("content://" + AUTHORITY + "/ContactUser");
    
    /**
     * Callers append the hostMail as the last path segment; query lists every personal group of
     * that account with its contacts.
     */
    public static Uri CONTENT_URI_PERSON_CONTACT_AND_ORGANIZATION = Uri.parse("content://" + AUTHORITY + "/personal_contact_and_organization");
    
    /**
     * Callers append the hostMail as the last path segment; query lists every organization of that
     * account with its users.
     */
    public static Uri CONTENT_URI_CONTACT_AND_ORGANIZATION = Uri.parse("content://" + AUTHORITY + "/contact_and_organization");

    /**
     * Query-only URI: query returns a single row whose max_frency column holds the largest
     * frequency in Address, or null when the table is empty.
     */
    public static Uri CONTENT_URI_MAX_FRENCY = Uri.parse("content://" + AUTHORITY + "/Address/max_frency");
    
    /**
     * Query-only URI, like the previous one but over frequency_out, and the result column is still
     * named max_frency.
     */
    public static Uri CONTENT_URI_MAX_FRENCY_OUT = Uri.parse("content://" + AUTHORITY + "/Address/max_frency_out");

    /**
     * Base for relationship queries: callers append a hostMail segment and then an organization
     * id, which gives the four path segments query requires.
     */
    public static Uri CONTENT_URI_USER_RELATIONSHIP = Uri.parse("content://" + AUTHORITY + "/ContactUser/organizationId");

    /**
     * Base for the recent-address search: append the hostMail and then the search key, or the
     * hostMail and a trailing slash to search with an empty key.
     */
    public static Uri CONTENT_URI_USER_COMMON = Uri.parse("content://" + AUTHORITY + "/ContactUser/common");

    /**
     * Base for the three-source search over Address, ContactUser and PersonalContact; segments are
     * appended the same way as for the common URI.
     */
    public static Uri CONTENT_URI_USER_FILTER = Uri.parse("content://" + AUTHORITY + "/ContactUser/filter");

    /**
     * Base for the five-part search that also covers LocalContact; segments are appended the same
     * way as for the filter URI.
     */
    public static Uri CONTENT_URI_USER_ASSOCIATE = Uri.parse("content://" + AUTHORITY + "/ContactUser/associate");

    /**
     * Append the hostMail as the third segment; query returns the largest modify_seq of
     * ContactUser rows for that account.
     */
    public static Uri CONTENT_URI_USER_MAX_SEQ = Uri.parse("content://" + AUTHORITY + "/ContactUser/max_seq");

    /**
     * Match codes returned by sUriMatcher; only their distinctness matters, since they never
     * appear in a URI.
     */
    private static final int CODE_ADDRESS = 1;

    private static final int CODE_ORGANIZATION = 2;

    private static final int CODE_USERINFO = 3;

    private static final int CODE_CORP = 22;
    
    private static final int CODE_USERID_BY_ORGANIZATIONID = 21;

    private static final int CODE_USERINFO_FILTER = 4;
    
    private static final int CODE_USERINFO_COMMON = 23;

    private static final int CODE_USER_RELATIONSHIP = 5;

    private static final int CODE_USER_MAX_SEQ = 6;
    
    private static final int CODE_MAX_FRENCY = 14;
    
    private static final int CODE_MAX_FRENCY_OUT = 15;
    
    private static final int CODE_DOMAIN_INFO = 16;
    
    private static final int CODE_PERSONAL_GROUP = 17;

    private static final int CODE_PERSONAL_GROUP_RELATION_SHIP = 18;

    private static final int CODE_QUERY_ORGANIZATION_AND_CONTACT = 20;

    private static final int CODE_QUERY_PERSONAL_GROUP_AND_CONTACT = 19;
    
    private static final int CODE_LOCAL_CONTACT = 12;
    
    private static final int CODE_LOCAL_ASS = 13; 

    private static final int CODE_TWO_GENERATION_USER = 7;

    private static final int CODE_TWO_GENERATION_ORGANIZATION = 8;

    private static final int CODE_PARENT_ORGANIZATION_NAME = 9;

    /**
     * Append the hostMail and then an organization id; query returns users linked to that
     * organization and its direct children.
     */
    public static Uri CONTENT_URI_TWO_GENERATION_USER = Uri.parse("content://" + AUTHORITY + "/ContactUser/two_generation_user");

    /**
     * Append the hostMail and then an organization id; query returns the organization's children
     * and grandchildren.
     */
    public static Uri CONTENT_URI_TWO_GENERATION_ORGANIZATION = Uri.parse("content://" + AUTHORITY + "/ContactUser/two_generation_organization");

    /**
     * Append the hostMail and then an organization id; query returns the row of that
     * organization's parent.
     */
    public static Uri CONTENT_URI_PARENT_ORGANIZATION_NAME = Uri.parse("content://" + AUTHORITY + "/Organization/parent_name");

    /**
     * 手机联系人URI
     */
    public static Uri CONTENT_URI_LOCAL_CONTACT = Uri.parse("content://" + AUTHORITY + "/PhoneContact");

    private static final int CODE_PHONE_CONTACT = 10;

    private static final int CODE_PERSONAL_CONTACT = 11;
    
    private static final String DATABASE_NAME = "address.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, so the upgrade
     * ladder in DatabaseHelper has to cover every older value.
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * Created in onCreate; every CRUD method asks it for a database, so none of them may run
     * before the provider itself has been created.
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * NO_MATCH makes match return -1 for unknown paths; insert, delete and update throw on that
     * value, while query returns null.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        sUriMatcher.addURI(AUTHORITY, "Address", CODE_ADDRESS);
        sUriMatcher.addURI(AUTHORITY, "Organization", CODE_ORGANIZATION);

        sUriMatcher.addURI(AUTHORITY, "ContactUser", CODE_USERINFO);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/filter/*/*", CODE_USERINFO_FILTER);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/filter/*/", CODE_USERINFO_FILTER);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/common/*/", CODE_USERINFO_COMMON);

        sUriMatcher.addURI(AUTHORITY, "ContactUser/common/*/", CODE_USERINFO_COMMON);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/organizationId/*/*", CODE_USER_RELATIONSHIP);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/max_seq/*", CODE_USER_MAX_SEQ);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/two_generation_user/*/*", CODE_TWO_GENERATION_USER);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/two_generation_organization/*/*", CODE_TWO_GENERATION_ORGANIZATION);

        sUriMatcher.addURI(AUTHORITY, "Organization/parent_name/*/*", CODE_PARENT_ORGANIZATION_NAME);

        sUriMatcher.addURI(AUTHORITY, "PhoneContact", CODE_PHONE_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "PersonalContact", CODE_PERSONAL_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "PersonalContactGroup", CODE_PERSONAL_GROUP);
        sUriMatcher.addURI(AUTHORITY, "PersonalContactRelationShip", CODE_PERSONAL_GROUP_RELATION_SHIP);
        sUriMatcher.addURI(AUTHORITY, "contact_and_organization/*", CODE_QUERY_ORGANIZATION_AND_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "personal_contact_and_organization/*", CODE_QUERY_PERSONAL_GROUP_AND_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "LocalContact", CODE_LOCAL_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "DomainInfo", CODE_DOMAIN_INFO);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/associate/*/*", CODE_LOCAL_ASS);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/associate/*/", CODE_LOCAL_ASS);
        sUriMatcher.addURI(AUTHORITY, "Address/max_frency", CODE_MAX_FRENCY);
        sUriMatcher.addURI(AUTHORITY, "Address/max_frency_out", CODE_MAX_FRENCY_OUT);

    }

    /**
     * 初始化Uri
     */
    public static void initProviderInfo()
    {
    	// Switches the authority to the package name of the application held by
    	// ThinkMailSDKManager. URIs that callers built from these fields before this call keep the
    	// old authority, and the entries added by the static block stay in the matcher, so both
    	// authorities are recognised afterwards.
    	AUTHORITY = ThinkMailSDKManager.instance.getApplication().getPackageName();
        CONTENT_HEAD_URI = Uri.parse("content://" + AUTHORITY);
        CONTENT_URI_ADDRESS = Uri.parse("content://" + AUTHORITY + "/Address");
        CONTENT_URI_CORP = Uri.parse("content://" + AUTHORITY + "/Corp");
        CONTENT_URI_ORGANIZATION = Uri.parse("content://" + AUTHORITY + "/Organization");
        CONTENT_URI_USER = Uri.parse("content://" + AUTHORITY + "/ContactUser");
        CONTENT_URI_PERSON_CONTACT_AND_ORGANIZATION = Uri.parse("content://" + AUTHORITY + "/personal_contact_and_organization");
        CONTENT_URI_CONTACT_AND_ORGANIZATION = Uri.parse("content://" + AUTHORITY + "/contact_and_organization");
        CONTENT_URI_MAX_FRENCY = Uri.parse("content://" + AUTHORITY + "/Address/max_frency");
        CONTENT_URI_MAX_FRENCY_OUT = Uri.parse("content://" + AUTHORITY + "/Address/max_frency_out");
        CONTENT_URI_USER_RELATIONSHIP = Uri.parse("content://" + AUTHORITY + "/ContactUser/organizationId");
        CONTENT_URI_USER_COMMON = Uri.parse("content://" + AUTHORITY + "/ContactUser/common");
        CONTENT_URI_USER_FILTER = Uri.parse("content://" + AUTHORITY + "/ContactUser/filter");
        CONTENT_URI_USER_ASSOCIATE = Uri.parse("content://" + AUTHORITY + "/ContactUser/associate");
        CONTENT_URI_USER_MAX_SEQ = Uri.parse("content://" + AUTHORITY + "/ContactUser/max_seq");
        CONTENT_URI_TWO_GENERATION_USER = Uri.parse("content://" + AUTHORITY + "/ContactUser/two_generation_user");
        CONTENT_URI_TWO_GENERATION_ORGANIZATION = Uri.parse("content://" + AUTHORITY + "/ContactUser/two_generation_organization");
        CONTENT_URI_PARENT_ORGANIZATION_NAME = Uri.parse("content://" + AUTHORITY + "/Organization/parent_name");
        CONTENT_URI_LOCAL_CONTACT = Uri.parse("content://" + AUTHORITY + "/PhoneContact");
        sUriMatcher.addURI(AUTHORITY, "Address", CODE_ADDRESS);
        sUriMatcher.addURI(AUTHORITY, "Organization", CODE_ORGANIZATION);
        sUriMatcher.addURI(AUTHORITY, "Corp", CODE_CORP);
        sUriMatcher.addURI(AUTHORITY, "ContactRelationShip", CODE_USERID_BY_ORGANIZATIONID);

        sUriMatcher.addURI(AUTHORITY, "ContactUser", CODE_USERINFO);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/common/*/*", CODE_USERINFO_COMMON);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/common/*/", CODE_USERINFO_COMMON);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/filter/*/*", CODE_USERINFO_FILTER);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/filter/*/", CODE_USERINFO_FILTER);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/organizationId/*/*", CODE_USER_RELATIONSHIP);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/max_seq/*", CODE_USER_MAX_SEQ);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/two_generation_user/*/*", CODE_TWO_GENERATION_USER);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/two_generation_organization/*/*", CODE_TWO_GENERATION_ORGANIZATION);

        sUriMatcher.addURI(AUTHORITY, "Organization/parent_name/*/*", CODE_PARENT_ORGANIZATION_NAME);

        sUriMatcher.addURI(AUTHORITY, "PhoneContact", CODE_PHONE_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "PersonalContact", CODE_PERSONAL_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "PersonalContactGroup", CODE_PERSONAL_GROUP);
        sUriMatcher.addURI(AUTHORITY, "PersonalContactRelationShip", CODE_PERSONAL_GROUP_RELATION_SHIP);
        sUriMatcher.addURI(AUTHORITY, "contact_and_organization/*", CODE_QUERY_ORGANIZATION_AND_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "personal_contact_and_organization/*", CODE_QUERY_PERSONAL_GROUP_AND_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "LocalContact", CODE_LOCAL_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "DomainInfo", CODE_DOMAIN_INFO);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/associate/*/*", CODE_LOCAL_ASS);
        sUriMatcher.addURI(AUTHORITY, "ContactUser/associate/*/", CODE_LOCAL_ASS);
        sUriMatcher.addURI(AUTHORITY, "Address/max_frency", CODE_MAX_FRENCY);
        sUriMatcher.addURI(AUTHORITY, "Address/max_frency_out", CODE_MAX_FRENCY_OUT);
    }

    protected void throwUnknownUriException(Uri uri)
    {
        throw new IllegalArgumentException("Unknown URI : " + uri);
    }

    @Override
    public String getType(Uri uri)
    {
        // Returns null for every URI, so the resolver reports no MIME type for any path of this
        // provider.
        return null;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException
    {
        ContentProviderResult[] results = null;

        // Wraps the whole batch in one transaction. super.applyBatch calls insert, update or
        // delete for each operation, and those take the same writable database from
        // mDatabaseHelper on the same thread, so their statements run inside this transaction. If
        // any operation throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls every operation back before the exception propagates. Change
        // notifications are sent by each operation as it runs, not after the commit.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();

        try
        {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }

        return results;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        int numValues = 0;

        // Runs each row through insert inside one transaction, so a thousand rows are committed
        // once instead of a thousand times, and an unknown URI throws on the first row and rolls
        // back. insert still sends one notification per stored row.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();

        try
        {
            numValues = values.length;

            for (int i = 0; i < numValues; i++)
            {
                insert(uri, values[i]);
            }

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }

        // Returns values.length whether or not each insert stored a row; for example a DomainInfo
        // row whose domain is already present is skipped but still counted.
        return numValues;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri returnUri = null;

        // Picks the table from the match code; unmatched codes and the query-only paths such as
        // filter or max_seq reach the default branch and throw.
        int code = sUriMatcher.match(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        long rowid = 0;

        switch (code)
        {
            case CODE_ADDRESS:
                final String TABLE_ADDRESS = "Address";
                rowid = db.insert(TABLE_ADDRESS, null, values);
                break;

            case CODE_ORGANIZATION:
                final String TABLE_ORGANIZATION = "Organization";
                rowid = db.insert(TABLE_ORGANIZATION, null, values);
                break;
                
            case CODE_USERINFO:
                final String TABLE_USER = "ContactUser";
                String id = values.getAsString("id");
                String hostMail = values.getAsString("hostMail");
                // For accounts that LibCommon.isQCOAMailAccount accepts, any row with the same id
                // and hostMail is deleted first, so inserting a user again replaces it; for other
                // accounts the row is simply added, since ContactUser has no unique key.
                if (LibCommon.isQCOAMailAccount(hostMail)) {
                    String delete = " delete from " + TABLE_USER + " where id = ? and hostMail = ? ";
                    db.execSQL(delete, new Object[] { id, hostMail });
                }
                rowid = db.insert(TABLE_USER, null, values);
                break;

            case CODE_DOMAIN_INFO:
                // insert the domain only when it is not stored yet
            	Cursor curser = db.query("DomainInfo",
    					null,
    					"domain = ?",
    					new String[] { String.valueOf(values.getAsString("domain")) },
    					null, null, null);
            	// A null cursor leaves rowid at 0, so nothing is inserted and null is returned.
            	// domain is the table's primary key, so inserting a domain already present would
            	// make db.insert fail and return -1.
            	if (curser != null) {
            		if (curser.getCount() == 0) {
            			rowid = db.insert("DomainInfo", null, values);
            		}
            		curser.close();
            	}
                break;
            // 客户端远程联系人的公司表
            case CODE_CORP:
                final String TABLE_COPR = "Corp";
                String corpId = values.getAsString("corp_id");
                String corpHostMail = values.getAsString("hostMail");
                // Deleting rows with the same corp_id and hostMail before inserting keeps one Corp
                // row per company and account, so a refreshed record replaces the old one instead
                // of adding a second.
                String deleteCorp = " delete from " + TABLE_COPR + " where corp_id = ? and hostMail = ? ";
                db.execSQL(deleteCorp, new Object[] { corpId, corpHostMail });
                rowid = db.insert(TABLE_COPR, null, values);
                break;

            case CODE_PHONE_CONTACT:
                final String TABLE_PHONE_CONTACT = "PhoneContact";
                rowid = db.insert(TABLE_PHONE_CONTACT, null, values);
                break;

            case CODE_PERSONAL_CONTACT:
                rowid = db.insert("PersonalContact", null, values);
                break;

            case CODE_PERSONAL_GROUP:
                String groupHostMail = values.getAsString("hostMail");
                String groupId = values.getAsString("groupId");
                // Same delete-then-insert as Corp: one group row per groupId and hostMail.
                String deleteGroup = " delete from PersonalContactGroup where groupId = ? and hostMail = ? ";
                db.execSQL(deleteGroup, new Object[] { groupId, groupHostMail });
                rowid = db.insert("PersonalContactGroup", null, values);
                break;

            case CODE_PERSONAL_GROUP_RELATION_SHIP:
                rowid = db.insert("PersonalContactRelationShip", null, values);
                break;

            case CODE_LOCAL_CONTACT:
            	rowid = db.insert("LocalContact", null, values);
            	break;
            default:
                throw new IllegalArgumentException("Unknown URI :" + uri);
        }

        // db.insert returns -1 on failure, and rowid stays 0 when the DomainInfo insert was
        // skipped, so both cases return null and send no notification. Otherwise the row id is
        // appended: row 42 inserted through .../Address gives .../Address/42, and that URI is
        // passed to notifyChange.
        if (rowid > 0)
        {
            returnUri = ContentUris.withAppendedId(uri, rowid);
            notifyChange(returnUri);
        }

        return returnUri;
    }

    private String getUserIdFromSelection(String selection) {
        if (selection == null) {
            return null;
        }
        // Removes every occurrence of id, equals signs and single quotes, then trims, so "id =
        // '42'" becomes "42". The replacement is textual: "userid='7'" becomes "user7", and any
        // other condition text stays in the result.
        return selection.replace("id", "").trim().replace("=", "").replace("'", "").trim();
    }

    private String getOrganizationIdFromSelection(String selection) {
        if (selection == null) {
            return null;
        }
        // Applies the same textual stripping as getUserIdFromSelection, so "id = 'd1'" becomes
        // "d1".
        return selection.replace("id", "").trim().replace("=", "").replace("'", "").trim();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        int count = 0;
        // selection and selectionArgs go to SQLiteDatabase.delete unchanged, so a null selection
        // deletes every row of the chosen table. Corp, ContactRelationShip and the derived query
        // paths are not handled here and throw.
        int uriType = sUriMatcher.match(uri);

        switch (uriType)
        {
            case CODE_ADDRESS:
                final String TABLE_ADDRESS = "Address";
                count = db.delete(TABLE_ADDRESS, selection, selectionArgs);

                break;

            case CODE_ORGANIZATION:
                final String TABLE_ORGANIZATION = "Organization";

                count = db.delete(TABLE_ORGANIZATION, selection, selectionArgs);

                break;

            case CODE_USERINFO:
                final String TABLE_USER = "ContactUser";
                count = db.delete(TABLE_USER, selection, selectionArgs);

                break;

            case CODE_PHONE_CONTACT:
                final String TABLE_PERSONAL_CONTACT = "PhoneContact";
                count = db.delete(TABLE_PERSONAL_CONTACT, selection, selectionArgs);
                break;

            case CODE_PERSONAL_CONTACT:
                final String TABLE_PHONE_CONTACT = "PersonalContact";
                count = db.delete(TABLE_PHONE_CONTACT, selection, selectionArgs);
                break;

            case CODE_LOCAL_CONTACT:
            	final String TABLE_LOCAL_CONTACT = "LocalContact";
            	count = db.delete(TABLE_LOCAL_CONTACT, selection, selectionArgs);
            	break;

            case CODE_PERSONAL_GROUP:
                final String TABLE_PERSONAL_GROUP = "PersonalContactGroup";
                count = db.delete(TABLE_PERSONAL_GROUP, selection, selectionArgs);

                break;

            case CODE_PERSONAL_GROUP_RELATION_SHIP:
                final String TABLE_PERSONAL_RELATION_SHLP = "PersonalContactRelationShip";
                count = db.delete(TABLE_PERSONAL_RELATION_SHLP, selection, selectionArgs);

                break;
            case CODE_DOMAIN_INFO:
                final String DOMAIN_INFO = "DomainInfo";

                count = db.delete(DOMAIN_INFO, selection, selectionArgs);

                break; 
            default:
                throw new IllegalArgumentException("Unknown URI :" + uri);
        }

        // Notifies the request URI, not a row URI, and sends nothing when no row matched.
        if (count > 0)
        {
            notifyChange(uri);
        }

        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        // The table-backed cases pass the caller's projection, selection and arguments through;
        // the derived cases ignore them and run fixed SQL whose parameters come from the URI path.
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        String table = "";
        // Stays null for the tables without a default order below, which then come back in
        // whatever order SQLite returns them.
        String default_sort_order = null;
        Cursor cursor = null;

        int uriType = sUriMatcher.match(uri);

        switch (uriType)
        {
            case CODE_ADDRESS:
                table = "Address";
                default_sort_order = "frequency_out DESC , frequency DESC , addresss ASC ";

                // A non-empty sortOrder from the caller replaces the default entirely; the default
                // puts the highest frequency_out first, then the highest frequency, then addresses
                // alphabetically.
                if (!TextUtils.isEmpty(sortOrder))
                {
                    default_sort_order = sortOrder;
                }

                cursor = db.query(table, projection, selection, selectionArgs,
                    null, null, default_sort_order);

                break;

            case CODE_ORGANIZATION:
                table = "Organization";
                // Organizations with the highest sort_seq come first unless the caller passes its
                // own order.
                default_sort_order = "sort_seq DESC, id ASC, name ASC ";

                if (!TextUtils.isEmpty(sortOrder))
                {
                    default_sort_order = sortOrder;
                }

                cursor = db.query(table, projection, selection, selectionArgs,
                    null, null, default_sort_order);

                break;
            case CODE_USERINFO:
                table = "ContactUser";
                // Users are sorted by nameFullChar and then firstName unless the caller passes its
                // own order.
                default_sort_order = "nameFullChar ASC , firstName ASC ";

                if (!TextUtils.isEmpty(sortOrder))
                {
                    default_sort_order = sortOrder;
                }

                cursor = db.query(table, projection, selection, selectionArgs,
                    null, null, default_sort_order);

                break;
            case CODE_USERINFO_COMMON:
                String commonSelectKey;
                String commonHostMail;
                
                // Two URI shapes are accepted: .../common/<hostMail>/ with a trailing slash gives
                // three segments and an empty key, and .../common/<hostMail>/<key> gives four,
                // read from the end. A three-segment path without the trailing slash fails the
                // size check and throws.
                if (uri.toString().endsWith("/")) {
                    List<String> uri_datas = uri.getPathSegments();
                    if (uri_datas != null && uri_datas.size() > 2) {
                        commonSelectKey = "";
                        commonHostMail = uri_datas.get(uri_datas.size() - 1);
                    } else {
                        throw new IllegalArgumentException(" Uri segment size is " + uri_datas.size()
                                + ",can not decode for query!!");
                    }
                } else {
                
                    List<String> uri_data = uri.getPathSegments();
                    if (uri_data != null && uri_data.size() > 3) {
                        commonSelectKey = uri_data.get(uri_data.size() - 1);
                        commonHostMail = uri_data.get(uri_data.size() - 2);

                    } else {
                        throw new IllegalArgumentException(" Uri segment size is " + uri_data.size()
                                + ",can not decode for query!!");
                    }
                }
                
                // Searches Address rows with frequency_out above zero whose address or personal
                // name contains the key; key li becomes the pattern %li%, and an empty key matches
                // every non-null value. Columns are renamed to a fixed set, with nulls and
                // constants for fields Address lacks, and at most the first 20 rows are returned.
                String addressFilter = " select _id "
                        + " ,addresss as email"
                        + ",personal as firstName "
                        + ", 'Address' as firstChar, null as namefirstChar, null as companyId, null as dept_id , null as phone , null as imagePath , null as icon , name_full_char as nameFullChar"
                        + " ,'0' as type from Address where frequency_out > 0 AND (addresss like '%' || ? || '%'"
                        + " or personal like '%' || ? || '%') order by frequency_out DESC , frequency DESC , addresss ASC  limit 0,20 ";

                String end = " select  *  from  ("
                        + addressFilter
                        + ") A";
                // The two bound arguments fill the two LIKE placeholders in order.
                cursor = db.rawQuery(end, new String[] { commonSelectKey, commonSelectKey });

                break;
            case CODE_USERINFO_FILTER:
                String selectKey;
                String host_mail;

                // Decodes the URI the same way as the common case: a trailing slash means an empty
                // key and three segments, otherwise the last two segments are the hostMail and the
                // key.
                if (uri.toString().endsWith("/")) {
                    List<String> uri_datas = uri.getPathSegments();
                    if (uri_datas != null && uri_datas.size() > 2) {
                        selectKey = "";
                        host_mail = uri_datas.get(uri_datas.size() - 1);
                    } else {
                        throw new IllegalArgumentException(" Uri segment size is " + uri_datas.size()
                                + ",can not decode for query!!");
                    }

                } else {
                    List<String> uri_datas = uri.getPathSegments();
                    if (uri_datas != null && uri_datas.size() > 3) {
                        selectKey = uri_datas.get(uri_datas.size() - 1);
                        host_mail = uri_datas.get(uri_datas.size() - 2);

                    } else {
                        throw new IllegalArgumentException(" Uri segment size is " + uri_datas.size()
                                + ",can not decode for query!!");
                    }
                }

                // Part A repeats the common search: Address rows with frequency_out above zero, at
                // most 20, tagged with type '0'.
                String addressFilter_filter_exist = " select _id "
                        + " ,addresss as email"
                        + ",personal as firstName "
                        + ", 'Address' as firstChar, null as namefirstChar, null as companyId, null as dept_id , null as phone , null as imagePath , null as icon , name_full_char as nameFullChar"
                        + " ,'0' as type from Address where frequency_out > 0 AND (addresss like '%' || ? || '%'"
                        + " or personal like '%' || ? || '%') order by frequency_out DESC , frequency DESC , addresss ASC  limit 0,20 ";

                // Part B searches ContactUser rows of this hostMail by firstName, email or
                // nameFullChar, at most 100, tagged '2'; its column list matches part A column for
                // column, which union all requires.
                String filter_filter = " select id as _id,email,firstName, firstChar as firstChar,"
                        + "nameFirstChar as namefirstChar,companyId, dept_id, telephone as phone, "
                        + "imagePath as imagePath,icon as icon,nameFullChar as nameFullChar "
                        + ", '2' as type from ContactUser "
                        + "where (firstName like '%' || ? || '%'"
                        + " or email like '%' || ? || '%'"
                        + " or nameFullChar like '%' || ? || '%'"
                        + " ) and hostMail = ?"
                        + "  order by  nameFullChar ASC , firstName ASC  limit 0,100 ";

                // Part C searches PersonalContact rows of this hostMail by FamilyEmail or
                // AddrFirstName with no limit, tagged 3 as a number while A and B use text
                // constants.
                String s_filter = "SELECT SerialId as _id,FamilyEmail as email,AddrFirstName as firstName,FirstNameword as firstChar,"
                        + "FirstNameLetter as namefirstChar, null as companyId, null as dept_id , MobilePhone as phone , "
                        + "ImageUrl as imagePath,Icon as icon,NamePinYin as nameFullChar , 3 as type from PersonalContact WHERE "
                        + "(FamilyEmail LIKE '%' || ? || '%'"
                        + " or AddrFirstName LIKE '%' || ? || '%'"
                        + ") and hostMail = ?";

                // Stacks the three parts without removing duplicates, so a caller tells sources
                // apart by the type column; each part sits in its own subquery so its order by and
                // limit still apply.
                String end_filter = " select  *  from  ("
                        + addressFilter_filter_exist
                        + ") A union all select * from ("
                        + filter_filter
                        + ") B union all select * from (" + s_filter + ") C";
                // Nine placeholders in text order: A's two LIKEs, B's three LIKEs and its
                // hostMail, C's two LIKEs and its hostMail. Adding or moving a condition above
                // means rebuilding this array to match.
                cursor = db.rawQuery(end_filter, new String[] { selectKey, selectKey, selectKey, selectKey, selectKey,
                        host_mail, selectKey, selectKey, host_mail });

                break;
            // 有关联 所有条件的查询
            case CODE_LOCAL_ASS:
                String selectKey_ass;
                String host_mail_ass;
                
                // Decodes the key and the hostMail exactly as the filter case does.
                if(uri.toString().endsWith("/")){
                    List<String> uri_datas = uri.getPathSegments();
                    if(uri_datas != null && uri_datas.size() > 2){
                        selectKey_ass = "";
                        host_mail_ass = uri_datas.get(uri_datas.size()-1);
                    }else{
                        throw new IllegalArgumentException(" Uri segment size is " + uri_datas.size()+",can not decode for query!!");
                    }
                    
                }else{
                    List<String> uri_datas = uri.getPathSegments();
                    if(uri_datas != null && uri_datas.size() > 3){
                        selectKey_ass = uri_datas.get(uri_datas.size()-1);
                        host_mail_ass = uri_datas.get(uri_datas.size()-2);
                    }else{
                        throw new IllegalArgumentException(" Uri segment size is " + uri_datas.size()+",can not decode for query!!");
                    }
                }
                
                // Part A0: up to 10 Address rows with frequency_out above zero that match the
                // address or personal name, type 0.
                String addressFilter_ass_zero = " select _id "
                        + " ,addresss as email"
                        + ",personal as firstName "
                        + ", 'Address0' as firstChar, null as phone , name_full_char as nameFullChar"
                        + " ,0 as type from Address where frequency_out > 0 AND (addresss like '%' || ? || '%'"
                        + " or personal like '%' || ? || '%') order by frequency_out DESC , frequency DESC , addresss ASC  limit 0,10 ";


                
                // Part A: LocalContact rows matching email or name, not scoped by hostMail and not
                // limited, type 1.
                String s_ass = "SELECT id as _id,email as email,name as firstName,firstLetter as firstChar,"
                        + "phone as phone , pinyin as nameFullChar ,1 as type from LocalContact WHERE "
                        + "(email LIKE '%' || ? || '%'"
                        + " or name LIKE '%' || ? || '%'"
                        + ")";
 
                // Part B: up to 100 ContactUser rows of this hostMail, type 2; unlike the filter
                // case it exposes the table's own _id rather than id.
                String filter_ass = " select _id,email,firstName, firstChar as firstChar,"
                        + "telephone as phone , nameFullChar as nameFullChar "
                        + ",2 as type from ContactUser "
                        + "where (firstName like '%' || ? || '%' or email like '%' || ? || '%' or nameFullChar like '%' || ? || '%' )"
                        + " and hostMail = ?"
                        + "  order by  nameFullChar ASC , firstName ASC  limit 0,100 ";


                
                // Part C: PersonalContact rows of this hostMail matching FamilyEmail or
                // AddrFirstName, type 3.
                String s_zero_ass = "SELECT SerialId as _id,FamilyEmail as email,AddrFirstName as firstName,FirstNameword as firstChar,"
                        + "MobilePhone as phone , NamePinYin as nameFullChar ,3 as type from PersonalContact WHERE "
                        + "(FamilyEmail LIKE '%' || ? || '%'"
                        + " or AddrFirstName LIKE '%' || ? || '%'"
                        + ") and hostMail = ?";

                // Part D: the remaining Address rows, those with frequency_out below 1, with no
                // limit, type 4; together with A0 it splits Address into two groups that do not
                // overlap.
                String addressFilter_ass_more = " select _id "
                        + " ,addresss as email"
                        + ",personal as firstName "
                        + ", 'Address' as firstChar, null as phone , name_full_char as nameFullChar"
                        + " ,4 as type from Address where frequency_out < 1 AND (addresss like '%' || ? || '%'"
                        + " or personal like '%' || ? || '%') order by frequency_out DESC , frequency DESC , addresss ASC ";
                
                // Every part exposes the same seven columns, _id, email, firstName, firstChar,
                // phone, nameFullChar and type, which union all requires.
                String end_ass = " select  *  from  ("
                        + addressFilter_ass_zero
                        + ") A0 union all select * from  ("
                        + s_ass 
                        + ") A union all select * from (" + filter_ass + " )B " 
                        + "union all select * from (" + s_zero_ass + ") C union all select * from ("
                        + addressFilter_ass_more + ") D"
                        ;
                // Thirteen placeholders in text order: A0 two keys, A two keys, B three keys and
                // hostMail, C two keys and hostMail, D two keys.
                cursor = db.rawQuery(end_ass, new String[] { selectKey_ass, selectKey_ass, selectKey_ass, selectKey_ass,
                        selectKey_ass, selectKey_ass, selectKey_ass, host_mail_ass, selectKey_ass, selectKey_ass,
                        host_mail_ass, selectKey_ass, selectKey_ass });
                break;
            case CODE_MAX_FRENCY: 
                table = "Address";
                // max over an empty table yields one row with a null max_frency, not an empty
                // cursor.
                cursor = db.rawQuery("select max(frequency) as max_frency from " + table, null);
                break;
                
            case CODE_MAX_FRENCY_OUT: 
                table = "Address";
                cursor = db.rawQuery("select max(frequency_out) as max_frency from " + table, null);
                break;
                
            case CODE_DOMAIN_INFO:
                // DomainInfo is read with the caller's arguments and no sort order.
                table = "DomainInfo";

                cursor = db.query(table, projection, selection, selectionArgs,
                    null, null, default_sort_order);

                break;

            case CODE_USER_RELATIONSHIP:
                table = "ContactUser";
                default_sort_order = "nameFullChar ASC , firstName ASC ";

                // The path is ContactUser/organizationId/<hostMail>/<organizationId>, four
                // segments read from the end; fewer segments throw.
                List<String> uri_data = uri.getPathSegments();
                if (uri_data != null && uri_data.size() > 3) {
                    String organizationId = uri_data.get(uri_data.size() - 1);
                    String hostMail = uri_data.get(uri_data.size() - 2);

                    if (TextUtils.isEmpty(organizationId)) {
                        cursor = db.query(table, projection, selection, selectionArgs,
                            null, null, default_sort_order);
                    } else {
                        // Starts from the relationship rows of this organization and account and
                        // left joins ContactUser on id and hostMail, so a link with no matching
                        // user still yields a row with null user columns. SQLite table names
                        // ignore case, so ContactRelationShip is the ContactRelationship table
                        // created in onCreate.
                        String s = "select a.userId,a.organizationId,b.* from ContactRelationShip as a left join ContactUser b on a.userId = b.id and a.hostMail = b.hostMail where a.organizationId = ? " +
                                "and a.hostMail = ? ";
                        cursor = db.rawQuery(s, new String[] { organizationId, hostMail });
                    }
                } else {
                    throw new IllegalArgumentException(" Uri segment size is " + uri_data.size()
                            + ",can not decode for query!!");
                }

                break;

            case CODE_USER_MAX_SEQ:
                String hostMail = uri.getLastPathSegment();
                // The account filter always comes first: a caller selection is ANDed on in
                // parentheses and its arguments shift one place right. For example "dept_id = ?"
                // with ["d1"] becomes "hostMail = ? and (dept_id = ?)" with [hostMail, "d1"].
                String maxSeqWhere = "hostMail = ?";
                if (!TextUtils.isEmpty(selection)) {
                    maxSeqWhere += " and (" + selection + ")";
                }
                String[] maxSeqArgs;
                if (selectionArgs == null) {
                    maxSeqArgs = new String[] { hostMail };
                } else {
                    maxSeqArgs = new String[selectionArgs.length + 1];
                    maxSeqArgs[0] = hostMail;
                    System.arraycopy(selectionArgs, 0, maxSeqArgs, 1, selectionArgs.length);
                }
                // Returns one row whose max_seq is null when no user of the account matches.
                cursor = db.query("ContactUser", new String[] { "max(modify_seq) as max_seq" },
                        maxSeqWhere, maxSeqArgs, null, null, null);

                break;

            case CODE_TWO_GENERATION_USER:
                List<String> uri_data_two = uri.getPathSegments();
                if (uri_data_two != null && uri_data_two.size() > 3) {
                    String organizationId = uri_data_two.get(uri_data_two.size() - 1);
                    String hostMailTwo = uri_data_two.get(uri_data_two.size() - 2);

                    // Joins relationship rows to their user and organization. The subquery's
                    // parent_id test admits links in direct child organizations of the given id;
                    // Organization has no organizationId column, so inside the subquery that name
                    // is the relationship's own column and also admits links of the given
                    // organization when its id exists in Organization. Rows are sorted by the
                    // organization's _id.
                    String twoUserQuery = " select C._id as o_id,A.userId,A.organizationId,B.* from ContactRelationship  " +
                            "as A left join ContactUser B " +
                            "on A.userId = B.id and A.hostMail = B.hostMail " +
                            "left join Organization C " +
                            "on A.organizationId = C.id and A.hostMail = C.hostMail " +
                            "where  organizationId " +
                            "in( select id from Organization where (parent_id = ?"
                            + " and hostMail = ?) or "
                            + "organizationId = ? ) "
                            + "and B.hostMail = ?"
                            + " order by C._id ";

                    // Four placeholders: organization id and hostMail for the children,
                    // organization id again for the relationship column, hostMail for the user.
                    cursor = db.rawQuery(twoUserQuery,
                            new String[] { organizationId, hostMailTwo, organizationId, hostMailTwo });
                } else {
                    throw new IllegalArgumentException(" Uri segment size is " + uri_data_two.size()
                            + ",can not decode for query!!");
                }

                break;

            case CODE_TWO_GENERATION_ORGANIZATION:
                List<String> uri_data_two_org = uri.getPathSegments();
                if (uri_data_two_org != null && uri_data_two_org.size() > 3) {
                    String organizationId = uri_data_two_org.get(uri_data_two_org.size() - 1);
                    String hostMailTwo = uri_data_two_org.get(uri_data_two_org.size() - 2);

                    // Combines the direct children of the given organization with its
                    // grandchildren, both limited to this hostMail, then sorts the whole union by
                    // _id, so children and grandchildren can interleave in the result.
                    String twoOrgQuery = "select * from (" +
                            " select * from Organization" +
                            " where parent_id = ? and hostMail = ? order by _id)" +
                            " union all " +
                            "  select * from (" +
                            " select * from Organization" +
                            " where parent_id in (select id from Organization where parent_id = ?"
                            + " and hostMail = ?) " +
                            " and hostMail = ? order by _id) "
                            +
                            " order by _id asc ";

                    // Five placeholders: id and hostMail for the children, id and hostMail for the
                    // inner parent lookup, hostMail for the grandchildren.
                    cursor = db.rawQuery(twoOrgQuery,
                            new String[] { organizationId, hostMailTwo, organizationId, hostMailTwo, hostMailTwo });
                } else {
                    throw new IllegalArgumentException(" Uri segment size is " + uri_data_two_org.size()
                            + ",can not decode for query!!");
                }

                break;

            case CODE_PARENT_ORGANIZATION_NAME:
                List<String> uri_data_parent = uri.getPathSegments();
                if (uri_data_parent != null && uri_data_parent.size() > 3) {
                    String organizationId = uri_data_parent.get(uri_data_parent.size() - 1);
                    String hostMailTwo = uri_data_parent.get(uri_data_parent.size() - 2);

                    // Looks up the parent_id of the given organization and returns that parent's
                    // row, both steps scoped to the hostMail; an organization whose parent_id
                    // matches no id yields an empty cursor.
                    String parentOrganizationSQL = " select * from Organization where id = (select parent_id from Organization where id = ?"
                            + " and hostMail = ?) "
                            + "and hostMail = ? ";

                    cursor = db.rawQuery(parentOrganizationSQL,
                            new String[] { organizationId, hostMailTwo, hostMailTwo });
                } else {
                    throw new IllegalArgumentException(" Uri segment size is " + uri_data_parent.size()
                            + ",can not decode for query!!");
                }

                break;

            case CODE_PHONE_CONTACT:
                table = "PhoneContact";
                // This and the following plain-table cases pass everything through with no default
                // order.
                cursor = db.query(table, projection, selection, selectionArgs,
                    null, null, default_sort_order);
                break;

            case CODE_PERSONAL_CONTACT:
                table = "PersonalContact";
                cursor = db.query(table, projection, selection, selectionArgs,
                    null, null, default_sort_order);
                break;

            case CODE_LOCAL_CONTACT:
            	table = "LocalContact";
            	cursor = db.query(table, projection, selection, selectionArgs,
            			null, null, default_sort_order);
            	break;
            case CODE_PERSONAL_GROUP:
                table = "PersonalContactGroup";
                cursor = db.query(table, projection, selection, selectionArgs,
                    null, null, default_sort_order);
                break;

            case CODE_PERSONAL_GROUP_RELATION_SHIP:
                table = "PersonalContactRelationShip";
                cursor = db.query(table, projection, selection, selectionArgs,
                    null, null, default_sort_order);
                break;

            case CODE_QUERY_PERSONAL_GROUP_AND_CONTACT:
                // The last segment is the hostMail. Every group of the account appears even with
                // no members, carrying null contact columns, and a group with several members
                // appears once per member; rows are sorted by group name and then by contact first
                // name.
                String mailHost = uri.getLastPathSegment();
                String queryGroupAndContact = " select b.*,b.AddrFirstName as b_AddrFirstName,c.*,c.groupName "
                        + "as c_GroupName  from PersonalContactGroup c "
                        + " left join PersonalContactRelationShip a on c.groupId = a.groupId"
                        + " and c.hostMail = a.hostMail "
                        + " left join PersonalContact b on a.userId = b.SerialId"
                        + " and a.hostMail = b.hostMail where c.hostMail = ? "
                        + " order by c_GroupName ASC, b_AddrFirstName ASC ";

                cursor = db.rawQuery(queryGroupAndContact, new String[] { mailHost });
                break;

            case CODE_QUERY_ORGANIZATION_AND_CONTACT:
                // Reuses the variables of the previous case. Lists every organization of the
                // account left joined to its relationship rows and users, so an organization
                // without members yields one row with null user columns; ascending order puts
                // those null names first in SQLite.
                mailHost = uri.getLastPathSegment();
                queryGroupAndContact = " select a.*,b.*,b.nameFullChar as b_FullNameLetter,"
                        + "c.*,c.nameFullChar as c_FullNameLetter,c.parent_id "
                        + "as c_parentId from Organization c  "
                        + " left join ContactRelationShip a on c.id = a.organizationId  "
                        + " and c.hostMail = a.hostMail  "
                        + " left join ContactUser b  "
                        + " on a.userId = b.id "
                        + " and a.hostMail = b.hostMail "
                        + " where c.hostMail = ? "
                        + " order by b_FullNameLetter";

                cursor = db.rawQuery(queryGroupAndContact, new String[] { mailHost });
                break;
            case CODE_USERID_BY_ORGANIZATIONID:
                table = "ContactRelationShip";
                // Reachable only under the authority set by initProviderInfo, like Corp below;
                // rows default to userId order.
                default_sort_order = "userId ASC ";

                if (!TextUtils.isEmpty(sortOrder))
                {
                    default_sort_order = sortOrder;
                }

                cursor = db.query(table, projection, selection, selectionArgs,
                    null, null, default_sort_order);

                break;
            case CODE_CORP:
                table = "Corp";
                default_sort_order = "corp_id ASC ";

                if (!TextUtils.isEmpty(sortOrder))
                {
                    default_sort_order = sortOrder;
                }

                cursor = db.query(table, projection, selection, selectionArgs,
                    null, null, default_sort_order);

                break;
        }

        // Paths with no case here, including -1 from NO_MATCH, leave cursor null and return null
        // rather than throwing. A returned cursor watches its request URI, and because
        // notifyChange also notifies the authority root, it hears about writes to any table.
        if (cursor != null)
        {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        int count = 0;

        // Only six tables can be updated; DomainInfo, LocalContact, the personal group tables,
        // ContactRelationShip and every derived path throw. Values, selection and arguments go to
        // SQLiteDatabase.update unchanged, so a null selection updates every row of the table.
        int uriType = sUriMatcher.match(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        String table = "";

        switch (uriType)
        {
            case CODE_ADDRESS:
                table = "Address";

                break;

            case CODE_ORGANIZATION:
                table = "Organization";

                break;

            case CODE_USERINFO:
                table = "ContactUser";

                break;

            case CODE_PHONE_CONTACT:
                table = "PhoneContact";
                break;

            case CODE_PERSONAL_CONTACT:
                table = "PersonalContact";
                break;
                
            case  CODE_CORP:
                table = "Corp";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        count = db.update(table, values, selection, selectionArgs);

        if (count > 0)
        {
            // As in delete, the request URI is notified, and only when at least one row changed.
            notifyChange(uri);
        }

        return count;
    }

    protected void notifyChange(Uri uri)
    {
        ContentResolver resolver = getContext().getContentResolver();
        // The root is always notified first, which reaches observers registered anywhere under the
        // authority; the request URI is then notified on its own unless it is the root, where a
        // second call would only repeat the first.
        resolver.notifyChange(CONTENT_HEAD_URI, null);

        if (!uri.equals(CONTENT_HEAD_URI))
        {
            resolver.notifyChange(uri, null);
        }
    }

    @Override
    public boolean onCreate()
    {
        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call, which is when DatabaseHelper.onCreate
        // or onUpgrade runs.
        mDatabaseHelper = new DatabaseHelper(getContext());
        return false;
    }

    /**
     * Opens address.db at DATABASE_VERSION; SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        private SQLiteDatabase db;

        public DatabaseHelper(final Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db)
        {
            this.db = db;

            // Creates every table at the current version in one pass; new installs never run
            // onUpgrade, so this schema has to equal the state the upgrade ladder leaves behind.
            final String ADDRESS_TABLE_NAME = "Address";
            // Address has no unique key, so the same address can be stored twice; frequency and
            // frequency_out start at 0.
            db.execSQL("CREATE TABLE "
                    + ADDRESS_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,addresss TEXT,personal TEXT DEFAULT NULL,"
                    + "host_mail TEXT DEFAULT NULL,frequency INTEGER DEFAULT 0,frequency_out INTEGER DEFAULT 0 ,name_full_char TEXT DEFAULT NULL )");

            final String TABLE_NAME = "Organization";
            db.execSQL("CREATE TABLE "
                    + TABLE_NAME
                    + " (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,corp_id TEXT,parent_id TEXT,name TEXT,default_dept_flag TEXT,"
                    + "popedom TEXT,leader_id TEXT,leader_first_name TEXT,leader_second_name TEXT,leader_email TEXT,"
                    + "nameFirstChar TEXT,nameFullChar TEXT,"
                    + "level INTEGER,sort_seq INTEGER,permission TEXT,mail_group_id TEXT,mail_group_name TEXT,"
                    + "dept_address TEXT,zip TEXT,memo TEXT,dept_count INTEGER,user_count INTEGER,deptList TEXT "
                    + ",userList TEXT "
                    + ",hostMail TEXT ,firstChar TEXT )");

            final String TABLE_USER = "ContactUser";
            db.execSQL("CREATE TABLE "
                    + TABLE_USER
                    + " (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uin TEXT,rm_userid TEXT,sort_seq INTEGER,"
                    + "firstName TEXT,secondName TEXT,nameFirstChar TEXT,nameFullChar TEXT,"
                    + "email TEXT,telephone TEXT,position TEXT,status_mail TEXT,status_disk TEXT,imagePath TEXT "
                    + ",icon BLOB "
                    + ",dept_id TEXT "
                    + ",modify_seq  INTEGER "
                    + ",create_time  TEXT "
                    + ",modify_time  TEXT "
                    + ",hostMail  TEXT "
                    + ",companyId  TEXT "
                    + ",firstChar TEXT )");
            // Has no key, so the same link can be stored more than once; the queries above name it
            // ContactRelationShip, which SQLite resolves to this table.
            final String TABLE_RELATIONSHIP = "ContactRelationship";
            db.execSQL("CREATE TABLE "
                    + TABLE_RELATIONSHIP
                    + " (userId  TEXT, organizationId TEXT,hostMail TEXT)");
            
            // The next three tables take their SQL from constants in other classes, so changing
            // those constants changes both new installs and the upgrade steps that reuse them.
            db.execSQL(PhoneContact.TABLE_CREATE_SQL);
            
            db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
    
            db.execSQL(LocalContactLocalCache.CREATE_TAB_SQL);

            final String TABLE_DOMAIN_INFO = "DomainInfo";
            // domain is the primary key, which is why insert looks for an existing row first.
            db.execSQL("CREATE TABLE "
                    + TABLE_DOMAIN_INFO
                    + " (domain TEXT PRIMARY KEY );");

            db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_GROUP);
            
            db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_RELATION_SHIP);
            
            final String TABLE_CORP = "Corp";
            // Created already holding local_modify_seq, dept_sort_type and user_sort_type, the
            // columns that the version 14 step adds by ALTER.
            db.execSQL("CREATE TABLE "
                    + TABLE_CORP
                    + " (_id  INTEGER PRIMARY KEY AUTOINCREMENT,corp_id TEXT,corp_name TEXT,struct_modify_seq INTEGER,local_modify_seq INTEGER,dept_sort_type INTEGER,user_sort_type INTEGER,hostMail TEXT,current_corp TEXT )");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
            this.db = db;
            
            if (oldVersion == 1 && newVersion == 4) {
                this.db.execSQL(" DROP TABLE Address");
                db.execSQL("CREATE TABLE Address (_id INTEGER PRIMARY KEY AUTOINCREMENT,addresss TEXT,personal TEXT DEFAULT NULL,"
                        + "host_mail TEXT DEFAULT NULL,frequency INTEGER DEFAULT 0,frequency_out INTEGER DEFAULT 0 ,name_full_char TEXT DEFAULT NULL )");
                db.execSQL("CREATE TABLE Organization (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,parent_id TEXT,name TEXT,default_dept_flag TEXT,"
                        + "popedom TEXT,leader_id TEXT,leader_first_name TEXT,leader_second_name TEXT,leader_email TEXT,"
                        + "nameFirstChar TEXT,nameFullChar TEXT,"
                        + "level INTEGER,sort_seq TEXT,permission TEXT,mail_group_id TEXT,mail_group_name TEXT,"
                        + "dept_address TEXT,zip TEXT,memo TEXT,dept_count INTEGER,user_count INTEGER,deptList TEXT "
                        + ",userList TEXT "
                        + ",hostMail TEXT ,firstChar TEXT )");
                db.execSQL("CREATE TABLE ContactUser (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uin TEXT,rm_userid TEXT,sort_seq TEXT,"
                        + "firstName TEXT,secondName TEXT,nameFirstChar TEXT,nameFullChar TEXT,"
                        + "email TEXT,telephone TEXT,position TEXT,status_mail TEXT,status_disk TEXT,imagePath TEXT "
                        + ",icon BLOB "
                        + ",dept_id TEXT "
                        + ",modify_seq  INTEGER "
                        + ",create_time  TEXT "
                        + ",modify_time  TEXT "
                        + ",hostMail  TEXT "
                        + ",firstChar TEXT )");
                db.execSQL("CREATE TABLE ContactRelationship (userId  TEXT, organizationId TEXT ,hostMail TEXT)");
            }

            // Walks a ladder from the stored version: each step runs only while currentVersion is
            // below its number and then raises it, so an old file passes through every later step
            // in order. For example oldVersion 11 runs the steps for 12, 13 and 14 and ends at 14.
            // Steps rebuild tables by drop and create, so rows in those tables are lost.
            int currentVersion = oldVersion;
            // Rebuilds Address and the three contact tables whose SQL lives in PhoneContact,
            // PersonalContactDBManager and LocalContactLocalCache.
            if (currentVersion < 6) {
                db.execSQL("DROP TABLE IF EXISTS Address");
                db.execSQL("CREATE TABLE Address (_id INTEGER PRIMARY KEY AUTOINCREMENT,addresss TEXT,personal TEXT DEFAULT NULL,"
                        + "host_mail TEXT DEFAULT NULL,frequency INTEGER DEFAULT 0,frequency_out INTEGER DEFAULT 0 ,name_full_char TEXT DEFAULT NULL )");
                db.execSQL(" DROP TABLE IF EXISTS PhoneContact ");
                db.execSQL(PhoneContact.TABLE_CREATE_SQL);
                db.execSQL(" DROP TABLE IF EXISTS  PersonalContact");
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
                db.execSQL(" DROP TABLE IF EXISTS  LocalContact");
                db.execSQL(LocalContactLocalCache.CREATE_TAB_SQL);
                currentVersion = 6;
            }
            // Adds DomainInfo to files older than version 7.
            if (currentVersion < 7) {
                db.execSQL(" DROP TABLE IF EXISTS  DomainInfo");
                db.execSQL("CREATE TABLE DomainInfo (domain TEXT PRIMARY KEY );");
                currentVersion = 7;
            }

            // Adds the personal group and relationship tables to files older than version 8.
            if (currentVersion < 8) {
                db.execSQL(" DROP TABLE IF EXISTS  PersonalContactGroup");
                db.execSQL(" DROP TABLE IF EXISTS  PersonalContactRelationShip");
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_GROUP);
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_RELATION_SHIP);
                currentVersion = 8;
            }

            // Rebuilds all three personal tables together, so none of them keeps rows from before
            // this step.
            if (currentVersion < 9) {
                db.execSQL(" DROP TABLE IF EXISTS  PersonalContact");
                db.execSQL(" DROP TABLE IF EXISTS  PersonalContactGroup");
                db.execSQL(" DROP TABLE IF EXISTS  PersonalContactRelationShip");
                
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_GROUP);
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_RELATION_SHIP);
                currentVersion = 9;
            }
            
            if (currentVersion < 10) {
                db.execSQL(" DROP TABLE IF EXISTS PersonalContact");
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
    
                currentVersion = 10;
            }
            
            // Recreates ContactUser with the companyId column and the INTEGER sort_seq that
            // onCreate uses.
            if(currentVersion < 11) {
                db.execSQL(" DROP TABLE IF EXISTS PersonalContact");
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
                db.execSQL(" DROP TABLE IF EXISTS ContactUser");
                db.execSQL("CREATE TABLE ContactUser (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uin TEXT,rm_userid TEXT,sort_seq INTEGER,"
                                + "firstName TEXT,secondName TEXT,nameFirstChar TEXT,nameFullChar TEXT,"
                                + "email TEXT,telephone TEXT,position TEXT,status_mail TEXT,status_disk TEXT,imagePath TEXT "
                                + ",icon BLOB "
                                + ",dept_id TEXT "
                                + ",modify_seq  INTEGER "
                                + ",create_time  TEXT "
                                + ",modify_time  TEXT "
                                + ",hostMail  TEXT "
                                + ",companyId  TEXT "
                                + ",firstChar TEXT )");

                currentVersion = 11;
            }
            
            if(currentVersion < 12){
                db.execSQL("DROP TABLE IF EXISTS Address");
                db.execSQL("CREATE TABLE Address (_id INTEGER PRIMARY KEY AUTOINCREMENT,addresss TEXT,personal TEXT DEFAULT NULL,"
                        + "host_mail TEXT DEFAULT NULL,frequency INTEGER DEFAULT 0,frequency_out INTEGER DEFAULT 0 ,name_full_char TEXT DEFAULT NULL )");
                
                currentVersion = 12;
            }
            // Repeats the PersonalContact and ContactUser rebuild of step 11 for files at versions
            // 11 and 12.
            if (currentVersion < 13) {
                db.execSQL(" DROP TABLE IF EXISTS PersonalContact");
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
                db.execSQL(" DROP TABLE IF EXISTS ContactUser");
                db.execSQL("CREATE TABLE ContactUser (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uin TEXT,rm_userid TEXT,sort_seq INTEGER,"
                        + "firstName TEXT,secondName TEXT,nameFirstChar TEXT,nameFullChar TEXT,"
                        + "email TEXT,telephone TEXT,position TEXT,status_mail TEXT,status_disk TEXT,imagePath TEXT "
                        + ",icon BLOB "
                        + ",dept_id TEXT "
                        + ",modify_seq  INTEGER "
                        + ",create_time  TEXT "
                        + ",modify_time  TEXT "
                        + ",hostMail  TEXT "
                        + ",companyId  TEXT "
                        + ",firstChar TEXT )");
        
                currentVersion = 13;
            }
            // Rebuilds Address, the personal tables, ContactUser, Corp and Organization with
            // corp_id, so the tables it touches match onCreate; ContactRelationship, DomainInfo,
            // PhoneContact and LocalContact keep their rows through this step.
            if (currentVersion < 14) {
                db.execSQL("DROP TABLE IF EXISTS Address");
                db.execSQL("CREATE TABLE Address (_id INTEGER PRIMARY KEY AUTOINCREMENT,addresss TEXT,personal TEXT DEFAULT NULL,"
                        + "host_mail TEXT DEFAULT NULL,frequency INTEGER DEFAULT 0,frequency_out INTEGER DEFAULT 0 ,name_full_char TEXT DEFAULT NULL )");
                
                db.execSQL(" DROP TABLE IF EXISTS  PersonalContact");
                db.execSQL(" DROP TABLE IF EXISTS  PersonalContactGroup");
                db.execSQL(" DROP TABLE IF EXISTS  PersonalContactRelationShip");
                
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_GROUP);
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_RELATION_SHIP);
                db.execSQL(" DROP TABLE IF EXISTS ContactUser");
                db.execSQL("CREATE TABLE ContactUser (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uin TEXT,rm_userid TEXT,sort_seq INTEGER,"
                        + "firstName TEXT,secondName TEXT,nameFirstChar TEXT,nameFullChar TEXT,"
                        + "email TEXT,telephone TEXT,position TEXT,status_mail TEXT,status_disk TEXT,imagePath TEXT "
                        + ",icon BLOB "
                        + ",dept_id TEXT "
                        + ",modify_seq  INTEGER "
                        + ",create_time  TEXT "
                        + ",modify_time  TEXT "
                        + ",hostMail  TEXT "
                        + ",companyId  TEXT "
                        + ",firstChar TEXT )");
                db.execSQL(" DROP TABLE IF EXISTS Corp");
                db.execSQL("CREATE TABLE Corp (_id  INTEGER PRIMARY KEY AUTOINCREMENT,corp_id TEXT,corp_name TEXT,struct_modify_seq INTEGER,local_modify_seq INTEGER,dept_sort_type INTEGER,user_sort_type INTEGER,hostMail TEXT,current_corp TEXT )");
                db.execSQL(" DROP TABLE IF EXISTS Organization");
                db.execSQL("CREATE TABLE Organization (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,corp_id TEXT,parent_id TEXT,name TEXT,default_dept_flag TEXT,"
                        + "popedom TEXT,leader_id TEXT,leader_first_name TEXT,leader_second_name TEXT,leader_email TEXT,"
                        + "nameFirstChar TEXT,nameFullChar TEXT,"
                        + "level INTEGER,sort_seq INTEGER,permission TEXT,mail_group_id TEXT,mail_group_name TEXT,"
                        + "dept_address TEXT,zip TEXT,memo TEXT,dept_count INTEGER,user_count INTEGER,deptList TEXT "
                        + ",userList TEXT "
                        + ",hostMail TEXT ,firstChar TEXT )");
    
                currentVersion = 14;

            }
            // the step above already creates Corp with these columns
            if (oldVersion == 14) {
                // Tests oldVersion, not currentVersion: after the step above currentVersion is 14
                // as well, and adding a column that already exists fails. A file stored at 14 gets
                // no rebuild, so these statements give its Corp table the three columns onCreate
                // creates, with 0 in existing rows.
                db.execSQL("ALTER TABLE " + "Corp" + " ADD local_modify_seq INTEGER DEFAULT 0");

                db.execSQL("ALTER TABLE " + "Corp" + " ADD dept_sort_type INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + "Corp" + " ADD user_sort_type INTEGER DEFAULT 0");
            }
        }
    }
}
