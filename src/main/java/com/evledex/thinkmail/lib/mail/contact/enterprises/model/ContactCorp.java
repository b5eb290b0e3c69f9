/*
 * Maps the Corp table: column-name constants, the create statement, and one field per column, with
 * getters and setters. getId and setId work on the server corp_id text, while get_id and
 * getOrganizationId use the local _id row key, so callers must pick the accessor that matches the
 * key they hold. The Contact overrides report this entry as an organization and return no phone,
 * name or email through the obtain methods. The corp name is read with getName instead.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import android.os.Parcel;

/**
 * One row of the Corp table, which also serves as an organization entry in the contact list.
 */
public class ContactCorp extends Contact {

    public static final String TABLE_NAME = "Corp";
    public static final String COLUMN_ID_1 = "_id";
    public static final String COLUMN_CORP_ID = "corp_id";
    public static final String COLUMN_CORP_NAME = "corp_name";
    /**
     * Both sequence columns are INTEGER and are held in long fields, so values above the int range
     * survive a read.
     */
    public static final String COLUMN_STRUCT_MODIFY_SEQ = "struct_modify_seq";
    public static final String COLUMN_LOCAL_MODIFY_SEQ = "local_modify_seq";
    public static final String COLUMN_DEPT_SORT_TYPE = "dept_sort_type";
    public static final String COLUMN_USER_SORT_TYPE = "user_sort_type";
    /**
     * Unlike the other columns, this name is camel case, so queries must use the constant exactly
     * as written.
     */
    public static final String COLUMN_HOST_MAIL = "hostMail";
    /**
     * current_corp is a TEXT column and is held as a String, not as a boolean.
     */
    public static final String COLUMN_CURRENT_CORP = "current_corp";
    /**
     * corp_id is a TEXT column, so this ordering compares strings: "10" sorts before "9".
     */
    public static final String DEFAULT_SORT = COLUMN_CORP_ID + " ASC ";


    /**
     * The order matches CREATE_SQL, so a cursor's column indexes follow this array.
     */
    public static final String[] PROJECTION = new String[]{
            COLUMN_ID_1,
            COLUMN_CORP_ID,
            COLUMN_CORP_NAME,
            COLUMN_STRUCT_MODIFY_SEQ,
            COLUMN_LOCAL_MODIFY_SEQ,
            COLUMN_DEPT_SORT_TYPE,
            COLUMN_USER_SORT_TYPE,
            COLUMN_HOST_MAIL,
            COLUMN_CURRENT_CORP
    };

    /**
     * _id is the local row key. The server-side corp id is kept separately as text in corp_id.
     */
    public final static String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID_1 + "  INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_CORP_ID + " TEXT,"
            + COLUMN_CORP_NAME + " TEXT,"
            + COLUMN_STRUCT_MODIFY_SEQ + " INTEGER,"
            + COLUMN_LOCAL_MODIFY_SEQ + " INTEGER,"
            + COLUMN_DEPT_SORT_TYPE + " INTEGER,"
            + COLUMN_USER_SORT_TYPE + " INTEGER,"
            + COLUMN_HOST_MAIL + " TEXT,"
            + COLUMN_CURRENT_CORP + " TEXT"
            + " )";

    /**
     * An object that has not been read from a row keeps the int default 0. AUTOINCREMENT keys
     * start at 1, so 0 never matches a stored row.
     */
    int _id;

    String corp_id;

    String corp_name;

    long struct_modify_seq;

    long local_modify_seq;

    /**
     * Both sort types stay 0 unless a row or a caller sets them.
     */
    int dept_sort_type = 0;

    int user_sort_type = 0;

    String hostMail;

    String current_corp;

    /**
     * Returns the corp_id string, not the row key _id.
     */
    public String getId() {
        return corp_id;
    }

    public void setId(String id) {
        this.corp_id = id;
    }

    public String getName() {
        return corp_name;
    }

    public void setName(String name) {
        this.corp_name = name;
    }

    public long getStruct_modify_seq() {
        return struct_modify_seq;
    }

    public void setStruct_modify_seq(long struct_modify_seq) {
        this.struct_modify_seq = struct_modify_seq;
    }

    public long getLocal_modify_seq() {
        return local_modify_seq;
    }

    public void setLocal_modify_seq(long local_modify_seq) {
        this.local_modify_seq = local_modify_seq;
    }

    public int getDept_sort_type() {
        return dept_sort_type;
    }

    public void setDept_sort_type(int dept_sort_type) {
        this.dept_sort_type = dept_sort_type;
    }

    public int getUser_sort_type() {
        return user_sort_type;
    }

    public void setUser_sort_type(int user_sort_type) {
        this.user_sort_type = user_sort_type;
    }

    public String getHostMail() {
        return hostMail;
    }

    public void setHostMail(String hostMail) {
        this.hostMail = hostMail;
    }


    public String getCurrentCorp() {
        return current_corp;
    }

    public void setCurrentCorp(String currentCorp) {
        this.current_corp = currentCorp;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public int getOrganizationId() {
        // Gives the local row key, not corp_id. For example, corp_id "1001" stored in row 3 yields
        // 3.
        return get_id();
    }

    @Override
    public ContactType getContactType() {
        // Every instance reports the organization type, whatever its fields hold.
        return ContactType.ContactOrganization;
    }

    @Override
    public String obtainPhone() {
        // Callers get null from obtainPhone, obtainName and obtainEmail alike; the organization's
        // display text comes from getName.
        return null;
    }

    @Override
    public String obtainName() {
        return null;
    }

    @Override
    public String obtainEmail() {
        return null;
    }


    @Override
    public int describeContents() {
        // 0 means the parcel contents contain no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public void writeDataToParcel(Parcel dest, int flags) {

    }
}
