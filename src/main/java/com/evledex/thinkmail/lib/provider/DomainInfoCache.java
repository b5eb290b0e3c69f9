/*
 * Keeps a list of domain names in the DomainInfo table, which it reaches through the content URI
 * of AddressProvider rather than through its own provider. Both insert overloads wrap their values
 * as ContentValues and call bulkInsert while holding a lock shared by all instances. query reads
 * every stored domain back into a list.
 */
package com.evledex.thinkmail.lib.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class DomainInfoCache {
    public static final String TABLE_NAME = "DomainInfo";

    /**
     * Each domain is the table's primary key, so a given domain string can be stored in at most
     * one row.
     */
    public static final String CREATE_TAB_SQL = "CREATE TABLE " + TABLE_NAME
            + " (" + Field.domain + " TEXT PRIMARY KEY );";

    public class Field {
        public static final String domain = "domain";
    }

    private final String tag = DomainInfoCache.class.getSimpleName();

    private Context c;

    /**
     * Static, so inserts from every DomainInfoCache instance are serialized; query does not take
     * it.
     */
    private static final Object LOCK = new Object();

    public Uri obtainUri() {
        String uriString = AddressProvider.CONTENT_HEAD_URI + File.separator
                + TABLE_NAME;
        Uri uri = Uri.parse(uriString);
        return uri;
    }

    public DomainInfoCache(Context c) {
        this.c = c;
    }

    public void insert(String[] domains) {
        synchronized (LOCK) {
            // A null or empty array returns before any provider call; null elements inside a
            // non-empty array are still put as null values.
            if (domains == null || domains.length == 0) {
                return;
            }

            int size = domains.length;
            ContentValues[] cvs = new ContentValues[size];
            for (int i = 0; i < size; i++) {
                String domain = domains[i];
                ContentValues cv = new ContentValues();
                cv.put(Field.domain, domain);
                cvs[i] = cv;
            }
            ContentResolver cr = c.getContentResolver();
            String uriString = AddressProvider.CONTENT_HEAD_URI + File.separator
                    + TABLE_NAME;
            Uri uri = Uri.parse(uriString);
            cr.bulkInsert(uri, cvs);
        }
    }

    public void insert(String domainName) {
        synchronized (LOCK) {
            // A null name is ignored. Any other name is sent as a one-element bulkInsert, the same
            // path that the array overload uses.
            if (domainName != null) {
                ContentValues[] cvs = new ContentValues[1];
                String domain = domainName;
                ContentValues cv = new ContentValues();
                cv.put(Field.domain, domain);
                cvs[0] = cv;
                ContentResolver cr = c.getContentResolver();
                String uriString = AddressProvider.CONTENT_HEAD_URI
                        + File.separator + TABLE_NAME;
                Uri uri = Uri.parse(uriString);
                cr.bulkInsert(uri, cvs);
            }
        }
    }

    public ArrayList<String> query() {
        Uri uri = obtainUri();
        ContentResolver cr = c.getContentResolver();
        Cursor cursor = cr.query(uri, new String[]{Field.domain}, null, null,
                null);
        ArrayList<String> list = new ArrayList<>();
        // Rows are copied in the order the provider's cursor returns them, and the cursor is
        // closed once the last row is read.
        while (cursor.moveToNext()) {
            String domain = cursor.getString(cursor
                    .getColumnIndex(Field.domain));
            list.add(domain);
        }
        cursor.close();
        return list;
    }

}
