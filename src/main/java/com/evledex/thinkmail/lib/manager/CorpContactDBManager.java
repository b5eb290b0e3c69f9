/*
 * Reads and writes rows of the corporation table through the ContentResolver and AddressProvider.
 * Rows are scoped by corp_id together with hostMail, the owning account's address, which every
 * query and update filters on. formatVauesFromCorp and formatCorpFromCursor map a ContactCorp to
 * and from the eight stored columns, and each single-value getter runs the same query and pulls
 * one field from the first row.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactCorp;
import com.evledex.thinkmail.lib.provider.AddressProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CorpContactDBManager {

    private Context context;
    private Account mAccount;

    public CorpContactDBManager(Context context, Account account) {
        this.context = context;
        this.mAccount = account;
    }

    private static final Object LOCK = new Object();

    /**
     * Returns the row count bulkInsert reports, or 0 without touching the provider for a null or
     * empty list. Nothing checks for existing rows here; isCorpExist is separate.
     */
    public final int insertCorp(ArrayList<ContactCorp> corplist) {
        int ret = 0;
        if (corplist == null || corplist.size() == 0) {
            return ret;
        } else {
            ContentValues[] cvs = new ContentValues[corplist.size()];
            for (int i = 0; i < cvs.length; i++) {
                cvs[i] = formatVauesFromCorp(corplist.get(i));
            }
            ContentResolver cr = context.getContentResolver();
            ret = cr.bulkInsert(AddressProvider.CONTENT_URI_CORP, cvs);
            return ret;
        }
    }

    /**
     * Changes only local_modify_seq on this corp's rows for the account and returns how many were
     * updated. A null corpid returns 0; a null email becomes the text "null" through
     * String.valueOf, so it matches only rows stored with that text.
     */
    public final int updateCorpModify(long local_modify_seq, String corpid, String email) {
        if (corpid == null) {
            return 0;
        } else {
            ContentValues values = new ContentValues();
            values.put("local_modify_seq", Long.valueOf(local_modify_seq));
            ContentResolver cr = context.getContentResolver();
            return cr.update(AddressProvider.CONTENT_URI_CORP, values, "corp_id = ? and hostMail = ? ", new String[] { corpid, String.valueOf(email) });
        }
    }

    /**
     * Returns every corp stored for the account, or an empty list, never null, when there are none
     * or no cursor comes back.
     */
    public List<ContactCorp> getAllCorps(String email) {
        List<ContactCorp> orglist = new ArrayList<ContactCorp>();
        // File.separator is "/" on Android, so this appends the corp path to the provider's head
        // URI.
        String urlpath = AddressProvider.CONTENT_HEAD_URI + File.separator + "Corp";
        Uri uri = Uri.parse(urlpath);

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(uri, ContactCorp.PROJECTION, "hostMail = ? ", new String[] { String.valueOf(email) }, null);
        if (c != null) {
            while (c.moveToNext()) {
                ContactCorp org = formatCorpFromCursor(c);
                orglist.add(org);
            }
            c.close();
        }
        return orglist;
    }

    /**
     * If several rows match, the loop keeps the last; null when none match.
     */
    public ContactCorp getCorpById(String corp_id, String email) {
        ContactCorp org = null;
        String urlpath = AddressProvider.CONTENT_HEAD_URI + File.separator + "Corp";
        Uri uri = Uri.parse(urlpath);

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(uri, ContactCorp.PROJECTION, "hostMail = ? and corp_id = ? ", new String[] { String.valueOf(email), String.valueOf(corp_id) }, null);
        if (c != null) {
            while (c.moveToNext()) {
                org = formatCorpFromCursor(c);
            }
            c.close();
        }
        return org;
    }

    /**
     * Returns 0 when no row exists, so a missing corp and a stored 0 look the same.
     */
    public long getCorpModifySeqById(String corp_id, String email) {
        long modifyseq = 0;
        String urlpath = AddressProvider.CONTENT_HEAD_URI + File.separator + "Corp";
        Uri uri = Uri.parse(urlpath);

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(uri, ContactCorp.PROJECTION, "hostMail = ? and corp_id = ? ", new String[] { String.valueOf(email), String.valueOf(corp_id) }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                ContactCorp corp = formatCorpFromCursor(c);
                modifyseq = corp.getStruct_modify_seq();
            }
            c.close();
        }
        return modifyseq;
    }

    /**
     * Same lookup, but returns local_modify_seq, the value updateCorpModify writes.
     */
    public long getCorpLocalModifyById(String corp_id, String email) {
        long localmodifyseq = 0;
        String urlpath = AddressProvider.CONTENT_HEAD_URI + File.separator + "Corp";
        Uri uri = Uri.parse(urlpath);

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(uri, ContactCorp.PROJECTION, "hostMail = ? and corp_id = ? ", new String[] { String.valueOf(email), String.valueOf(corp_id) }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                ContactCorp corp = formatCorpFromCursor(c);
                localmodifyseq = corp.getLocal_modify_seq();
            }
            c.close();
        }
        return localmodifyseq;
    }

    /**
     * Returns dept_sort_type of the first matching row, or 0 when none exists.
     */
    public int getCorpDeptSortById(String corp_id, String email) {
        int deptsorttyep = 0;
        String urlpath = AddressProvider.CONTENT_HEAD_URI + File.separator + "Corp";
        Uri uri = Uri.parse(urlpath);

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(uri, ContactCorp.PROJECTION, "hostMail = ? and corp_id = ? ", new String[] { String.valueOf(email), String.valueOf(corp_id) }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                ContactCorp corp = formatCorpFromCursor(c);
                deptsorttyep = corp.getDept_sort_type();
            }
            c.close();
        }
        return deptsorttyep;
    }

    /**
     * Returns user_sort_type of the first matching row, or 0 when none exists.
     */
    public int getCorpUserSortById(String corp_id, String email) {
        int usersorttyep = 0;
        String urlpath = AddressProvider.CONTENT_HEAD_URI + File.separator + "Corp";
        Uri uri = Uri.parse(urlpath);

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(uri, ContactCorp.PROJECTION, "hostMail = ? and corp_id = ? ", new String[] { String.valueOf(email), String.valueOf(corp_id) }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                ContactCorp corp = formatCorpFromCursor(c);
                usersorttyep = corp.getUser_sort_type();
            }
            c.close();
        }
        return usersorttyep;
    }

    /**
     * Reads the row the cursor is on, so the caller must have moved it to a row, and the
     * projection must include all eight columns because getColumnIndex gives -1 for a missing one.
     * Returns null only for a null cursor.
     */
    public static ContactCorp formatCorpFromCursor(Cursor cursor) {
        ContactCorp corp = null;
        if (cursor != null) {
            corp = new ContactCorp();
            corp.setId(cursor.getString(cursor.getColumnIndex("corp_id")));
            corp.setName(cursor.getString(cursor.getColumnIndex("corp_name")));
            corp.setStruct_modify_seq(cursor.getLong(cursor.getColumnIndex("struct_modify_seq")));
            corp.setLocal_modify_seq(cursor.getLong(cursor.getColumnIndex("local_modify_seq")));
            corp.setDept_sort_type(cursor.getInt(cursor.getColumnIndex("dept_sort_type")));
            corp.setUser_sort_type(cursor.getInt(cursor.getColumnIndex("user_sort_type")));
            corp.setHostMail(cursor.getString(cursor.getColumnIndex("hostMail")));
            corp.setCurrentCorp(cursor.getString(cursor.getColumnIndex("current_corp")));
        }
        return corp;
    }

    /**
     * Inverse of formatCorpFromCursor; the column names here must match those read there.
     */
    private ContentValues formatVauesFromCorp(ContactCorp corp) {
        ContentValues values = new ContentValues();
        values.put("corp_id", corp.getId());
        values.put("corp_name", corp.getName());
        values.put("struct_modify_seq", Long.valueOf(corp.getStruct_modify_seq()));
        values.put("local_modify_seq", Long.valueOf(corp.getLocal_modify_seq()));
        values.put("dept_sort_type", Integer.valueOf(corp.getDept_sort_type()));
        values.put("user_sort_type", Integer.valueOf(corp.getUser_sort_type()));
        values.put("hostMail", corp.getHostMail());
        values.put("current_corp", corp.getCurrentCorp());
        return values;
    }

    /**
     * True when at least one row exists for this corp and account; a null id is reported absent
     * without a query. The null projection fetches all columns, though only the row's presence is
     * used.
     */
    public final boolean isCorpExist(ContactCorp corp, String email) {
        String corp_id = corp.getId();
        if (corp_id == null) {
            return false;
        } else if (corp_id == null) {
            return false;
        } else {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(AddressProvider.CONTENT_URI_CORP, null, "corp_id = ? and hostMail = ? ", new String[] { corp_id, String.valueOf(email) }, null);
            if (cursor != null) {
                boolean flag = cursor.moveToFirst();
                cursor.close();
                return flag;
            }
            return false;
        }
    }
}
