/*
 * Finds email data rows that match a typed query in two steps. First the Email filter URI yields
 * the ids of contacts whose email matches the query. The main query then returns email rows whose
 * contact is among those ids, or whose data7, data8 or data9 value starts with the query or has a
 * word starting with it. Rows are ordered by times contacted, then display name, then _id. The
 * second query only sees ids that the first query returned.
 */
package com.evledex.thinkmail.lib.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsSdk5p extends ContactsSdk5 {
    public ContactsSdk5p(Context context) {
        super(context);
    }

    @Override
    public Cursor searchContacts(CharSequence query) {
        Cursor mainCursor = null;

        // A null query gives a null cursor and runs no query.
        if (query == null) {
            return null;
        }

        String sql;
        String queryString;

        String email = query.toString();
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                Uri.encode(email));

        Cursor tmpCursor = mContentResolver.query(uri, new String[]{"contact_id"}, null, null, null);
        StringBuilder sb = new StringBuilder();

        if (tmpCursor != null && tmpCursor.getCount() > 0) {
            boolean first = true;
            while (tmpCursor.moveToNext()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                // Ids are joined with commas, for example 12 and 40 become "12,40", and the result
                // is pasted straight into the IN clause.
                sb.append(tmpCursor.getLong(0));
            }
        }

        if (tmpCursor != null) {
            tmpCursor.close();
        }

        sql = "mimetype = 'vnd.android.cursor.item/email_v2' AND " +
                "(contact_id IN (" + sb.toString() + ") OR " +
                "data7 LIKE ? OR " +
                "data7 LIKE ? OR " +
                "data8 LIKE ? OR " +
                "data8 LIKE ? OR " +
                "data9 LIKE ? OR " +
                "data9 LIKE ?" + ")";

        // For "ann", the pattern "ann%" matches values that start with "ann", and "% ann%" matches
        // a later word that starts with "ann" after a space. Each column gets both patterns, in
        // the same order as its two placeholders.
        queryString = query.toString() + '%';
        String[] sqlQueryParams = new String[]{
                queryString,
                "% " + queryString,
                queryString,
                "% " + queryString,
                queryString,
                "% " + queryString,
        };

        mainCursor = mContentResolver
                .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, sql, sqlQueryParams,
                        "times_contacted DESC, display_name, _id");

        // 预先加载游标数据
        if (mainCursor != null) {
            // Calling getCount forces the query to run here instead of on the caller's first
            // access.
            mainCursor.getCount();
        }

        return mainCursor;
    }

}
