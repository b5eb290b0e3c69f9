/*
 * Stand-in for the device's contacts provider (ContactsContract, authority com.android.contacts), which
 * Robolectric does not have: raw contacts and their data rows in an in-memory SQLite database, with the
 * contacts / data / phones / emails views the app queries. Tests register it with
 * Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY).
 */
package standin.phonecontacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Keeps one in-memory database per provider instance, so every rows set up by a test lives only as
 * long as that instance.
 */
public class PhoneContactsProvider extends ContentProvider {
    /**
     * A quoted SQL literal, quotes included, that is spliced straight into the view definitions to
     * pick a raw contact's name row.
     */
    private static final String NAME = "'vnd.android.cursor.item/name'";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT,"
                + " data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT)");
        // Gives every data row the contact_id of its raw contact, a fixed times_contacted of 0 and
        // the data1 of that raw contact's name row as display_name, which is null when there is no
        // name row.
        db.execSQL("CREATE VIEW v_data AS SELECT d.*, r.contact_id AS contact_id, 0 AS times_contacted,"
                + " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = " + NAME + ") AS display_name"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
        // One row per raw contact, whose _id is its contact_id; has_phone_number is 1 when it has
        // a phone_v2 data row, otherwise 0.
        db.execSQL("CREATE VIEW v_contacts AS SELECT r.contact_id AS _id,"
                + " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = " + NAME + ") AS display_name,"
                + " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number"
                + " FROM raw_contacts r");
        return true;
    }

    /** The table or view and the fixed condition of a URI. */
    private static String[] target(Uri uri) {
        // Only the path prefix counts, so an id appended to the URI, as in /data/7, is ignored and
        // only the selection narrows the rows. The two /data/ sub-paths must be tested before
        // plain /data, which they also start with.
        String path = uri.getPath();
        if (path.startsWith("/raw_contacts")) return new String[] { "raw_contacts", null };
        if (path.startsWith("/contacts")) return new String[] { "v_contacts", null };
        if (path.startsWith("/data/phones")) return new String[] { "v_data", "mimetype = 'vnd.android.cursor.item/phone_v2'" };
        if (path.startsWith("/data/emails")) return new String[] { "v_data", "mimetype = 'vnd.android.cursor.item/email_v2'" };
        if (path.startsWith("/data")) return new String[] { "v_data", null };
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    private static String where(String fixed, String selection) {
        if (fixed == null) return selection;
        // The parentheses keep an OR in the caller's selection inside the fixed filter: "mimetype
        // = '…phone_v2'" with "a = ? OR b = ?" gives "mimetype = '…phone_v2' AND (a = ? OR b =
        // ?)".
        return selection == null ? fixed : fixed + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] t = target(uri);
        return db.query(t[0], projection, where(t[1], selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri);
        if (t[0].equals("raw_contacts")) {
            long id = db.insert("raw_contacts", null, values);
            ContentValues c = new ContentValues();
            c.put("contact_id", id);
            // Each raw contact becomes its own contact: contact_id is set to the new row id, so
            // inserting into /raw_contacts that gets id 3 returns /raw_contacts/3 with contact_id
            // 3.
            db.update("raw_contacts", c, "_id = ?", new String[] { String.valueOf(id) });
            return ContentUris.withAppendedId(uri, id);
        }
        // Every other URI, /contacts and /data/phones included, writes a plain data row; the
        // mimetype is not taken from the URI, so the values must carry it.
        return ContentUris.withAppendedId(uri, db.insert("data", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] t = target(uri);
        if (t[0].equals("raw_contacts")) {
            // Data rows go first, while the subquery can still find the raw contacts that match;
            // the same selection and args are reused inside it, and a null selection becomes "1",
            // which matches every raw contact. The count returned is that of the raw contacts
            // alone.
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + (selection == null ? "1" : selection) + ")", args);
            return db.delete("raw_contacts", selection, args);
        }
        // Deleting through a view still hits the data table, so the selection may name only data's
        // own columns, not contact_id or display_name.
        return db.delete("data", where(t[1], selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] t = target(uri);
        // Updates likewise go to raw_contacts or to data; the fixed mimetype filter of phones and
        // emails still applies.
        return db.update(t[0].equals("raw_contacts") ? "raw_contacts" : "data", values, where(t[1], selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
