/*
 * Maps one row of the PhoneContact SQLite table to a Java object and back. TABLE_CREATE_SQL
 * defines the table, projection lists the columns that formatFromCursor reads from a Cursor, and
 * formatVauesFromPhoneContact turns an object into ContentValues for an insert or update.
 * selection1 with getSelectionArgs1 finds rows whose serverId and fourteen text fields match this
 * object exactly, with NULL and empty text counted as the same. The object also holds name-derived
 * keys from PinYin4JUtil, and it carries the modify_seq, isNew, isUpdated and isDeleted integers
 * through unchanged.
 */
package com.evledex.thinkmail.lib.mail.contact.personal;

import android.content.ContentValues;
import android.database.Cursor;

import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;

public class PhoneContact {
    /**
     * Names all 21 table columns, so a cursor queried with this projection meets every
     * getColumnIndex lookup in formatFromCursor.
     */
    public static String[] projection = {
            "serverId","contactID", "home_email","work_email","other_email",
            "mobile_phone","home_phone","work_phone","other_phone",
            "first_name","nickname", "birthday", "memo", "company_name", "position",
            "home_address",
            "lastScanTime",
            "modify_seq",   "isNew", "isUpdated", "isDeleted"

    };

    /**
     * Each ifnull(col,'') turns a stored NULL into empty text before comparing, so a row whose
     * memo is NULL matches a bound "". The fifteen placeholders must be bound in the order
     * getSelectionArgs1 uses. contactID, lastScanTime, modify_seq and the three flags take no
     * part, so rows that differ only in those still match.
     */
    public static String selection1 = "serverId = ?  and ifnull(home_email,'') = ? and ifnull(work_email,'') = ? and ifnull(other_email,'') = ? and ifnull(mobile_phone,'') = ?  and ifnull(home_phone,'') = ?  and ifnull(work_phone,'') = ? " +
            "and ifnull(other_phone,'') = ? and ifnull(first_name,'') = ? and ifnull(nickname,'') = ? and ifnull(birthday,'') = ? and ifnull(memo,'') = ? and ifnull(company_name,'') = ? and " +
            "ifnull(position,'') = ? and ifnull(home_address,'') = ? ";
    public static String DEFAULE_ORDER = "";


    /**
     * Builds the bind values for selection1 in the same order as its placeholders. serverID is
     * bound as decimal text, so -1 becomes "-1".
     */
    public String[] getSelectionArgs1(){
        String[] args = new String[]{String.valueOf(serverID),homeEmail,workEmail,otherEmail,mobilePhone,homePhone,workPhone,otherPhone,
                first_name, nickname, birthday, memo, company_name, position ,home_address};
        // Nulls become "" to pair with the ifnull calls in selection1, because in SQL a comparison
        // with NULL is never true. For example, a contact read from a row with a NULL nickname
        // still matches its own row.
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                args[i] = "";
            }
        }
        return args;

    }

    /**
     * contactID is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid. When an insert leaves
     * them out, serverId starts at -1 and the sequence and flag columns start at 0. Birthday and
     * scan time are stored as text.
     */
    public static String TABLE_CREATE_SQL = "CREATE TABLE PhoneContact (contactID INTEGER PRIMARY KEY,serverId INTEGER DEFAULT -1,"
            + "home_email Text,"
            + "work_email Text,"
            + "other_email Text,"

            + "mobile_phone Text,"
            + "home_phone Text,"
            + "work_phone Text,"
            + "other_phone Text,"

            + "first_name Text,"
            + "nickname Text,"
            + "birthday Text,"
            + "memo Text,"
            + "company_name Text,"
            + "position Text,"
            + "home_address Text,"


            + "lastScanTime Text,"

            + "modify_seq INTEGER DEFAULT 0 ,"
            + "isNew INTEGER DEFAULT 0 ,"
            + "isUpdated INTEGER DEFAULT 0 ,"
            + "isDeleted INTEGER DEFAULT 0 )";

    /**
     * Text fields start as "", but their setters store null as given. formatFromCursor passes null
     * for NULL columns, except for first_name.
     */
    int contactID;
    int serverID;
    String homeEmail = "";
    String workEmail = "";
    String otherEmail = "";
    String mobilePhone = "";
    String homePhone = "";
    String workPhone = "";
    String otherPhone = "";
    String first_name = "";
    String nickname = "";
    String birthday = "";
    String memo = "";
    String company_name = "";
    String position = "";
    String home_address = "";
    String lastScanTime = "";

    int modify_seq;
    int isNew;
    int isUpdated;
    int isDeleted;
    /**
     * These are derived from first_name through PinYin4JUtil and are never written to the table.
     * firstLetter is set by setFirst_name, while namePinYin and nameFirstLetter are set only by
     * formatFromCursor, so an object built with setters alone keeps "" for those two.
     */
    private String firstLetter = "";
    private String namePinYin = "";
    private String nameFirstLetter = "";
    
    /**
     * The cursor must be positioned on a row and must hold every column read here, as a query with
     * projection does. Only first_name is replaced by "" when it is NULL, before it reaches
     * setFirst_name and the two PinYin4JUtil calls; the other text fields may stay null.
     */
    public static PhoneContact formatFromCursor(Cursor cursor){
        PhoneContact phoneContact = new PhoneContact();
        phoneContact.setContactID(cursor.getInt(cursor.getColumnIndex("contactID")));
        phoneContact.setServerID(cursor.getInt(cursor.getColumnIndex("serverId")));
        phoneContact.setHomeEmail(cursor.getString(cursor.getColumnIndex("home_email")));
        phoneContact.setWorkEmail(cursor.getString(cursor.getColumnIndex("work_email")));
        phoneContact.setOtherEmail(cursor.getString(cursor.getColumnIndex("other_email")));
        phoneContact.setMobilePhone(cursor.getString(cursor.getColumnIndex("mobile_phone")));
        phoneContact.setHomePhone(cursor.getString(cursor.getColumnIndex("home_phone")));
        phoneContact.setWorkPhone(cursor.getString(cursor.getColumnIndex("work_phone")));
        phoneContact.setOtherPhone(cursor.getString(cursor.getColumnIndex("other_phone")));
        String first_name = cursor.getString(cursor.getColumnIndex("first_name"));
        if (first_name == null){
            first_name = "";
        }
        phoneContact.setFirst_name(first_name);
        phoneContact.setNamePinYin(PinYin4JUtil.getPinYin(first_name));
        phoneContact.setNameFirstLetter(PinYin4JUtil.getNameFirstLetter(first_name));
        phoneContact.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        phoneContact.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
        phoneContact.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
        phoneContact.setCompany_name(cursor.getString(cursor.getColumnIndex("company_name")));
        phoneContact.setPosition(cursor.getString(cursor.getColumnIndex("position")));
        phoneContact.setHome_address(cursor.getString(cursor.getColumnIndex("home_address")));
        phoneContact.setLastScanTime(cursor.getString(cursor.getColumnIndex("lastScanTime")));
        phoneContact.setModify_seq(cursor.getInt(cursor.getColumnIndex("modify_seq")));

        phoneContact.setIsNew(cursor.getInt(cursor.getColumnIndex("isNew")));
        phoneContact.setIsUpdated(cursor.getInt(cursor.getColumnIndex("isUpdated")));
        phoneContact.setIsDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")));
        
        return phoneContact;
    }
    
    /**
     * Writes every column, including contactID, so an insert supplies its own key and an update
     * rewrites every column. The derived name keys are not stored, and null string fields are put
     * as null values.
     */
    public static ContentValues formatVauesFromPhoneContact(PhoneContact phonecontact){
        ContentValues contentValues = new ContentValues();
        contentValues.put("contactID", phonecontact.getContactID());
        // The key is spelled serverID while the table column is serverId. SQLite column names are
        // case-insensitive, so both name the same column.
        contentValues.put("serverID", phonecontact.getServerID());
        contentValues.put("home_email", phonecontact.getHomeEmail());
        contentValues.put("work_email", phonecontact.getWorkEmail());
        contentValues.put("other_email", phonecontact.getOtherEmail());
        contentValues.put("mobile_phone", phonecontact.getMobilePhone());
        contentValues.put("home_phone", phonecontact.getHomePhone());
        contentValues.put("work_phone", phonecontact.getWorkPhone());
        contentValues.put("other_phone", phonecontact.getOtherPhone());
        contentValues.put("first_name", phonecontact.getFirst_name());
        contentValues.put("nickname", phonecontact.getNickname());
        contentValues.put("birthday", phonecontact.getBirthday());
        contentValues.put("memo", phonecontact.getMemo());
        contentValues.put("company_name", phonecontact.getCompany_name());
        contentValues.put("position", phonecontact.getPosition());
        contentValues.put("home_address", phonecontact.getHome_address());
        contentValues.put("lastScanTime", phonecontact.getLastScanTime());
        contentValues.put("modify_seq", phonecontact.getModify_seq());
        contentValues.put("isNew", phonecontact.getIsNew());
        contentValues.put("isUpdated", phonecontact.getIsUpdated());
        contentValues.put("isDeleted", phonecontact.getIsDeleted());
        return contentValues;
    }



    /**
     * Null-aware equality: two nulls are equal, but null and any string, even "", are not. For
     * example, (null, "") returns false and (null, null) returns true.
     */
    private boolean compareTwoString(String s1,String s2){
        if ((s1 == null && s2 != null) || (s1 != null && s2 == null)){
            return false;
        }else if (s1 == null && s2 == null){
            return true;
        }else
        return s1.equals(s2);
    }

    /**
     * Returns true when contactID and all fourteen text fields match under compareTwoString;
     * serverID, lastScanTime, modify_seq and the flags are ignored. A non-PhoneContact argument
     * makes the cast throw, and null makes the field access throw; the catch turns either into
     * false.
     */
    @Override
    public boolean equals(Object o) {
        try {
            PhoneContact phoneContact = (PhoneContact)o;

            if (contactID == phoneContact.contactID &&
                    compareTwoString(homeEmail,phoneContact.homeEmail) &&
                    compareTwoString(workEmail,phoneContact.workEmail) &&
                    compareTwoString(otherEmail,phoneContact.otherEmail) &&
                    compareTwoString(mobilePhone,phoneContact.mobilePhone) &&
                    compareTwoString(homePhone,phoneContact.homePhone) &&
                    compareTwoString(workPhone,phoneContact.workPhone) &&
                    compareTwoString(otherPhone,phoneContact.otherPhone) &&
                    compareTwoString(first_name,phoneContact.first_name) &&
                    compareTwoString(nickname,phoneContact.nickname) &&
                    compareTwoString(birthday,phoneContact.birthday) &&
                    compareTwoString(memo,phoneContact.memo) &&
                    compareTwoString(company_name,phoneContact.company_name) &&
                    compareTwoString(position,phoneContact.position) &&
                    compareTwoString(home_address,phoneContact.home_address)){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public String getNameFirstLetter() {
        return nameFirstLetter;
    }

    public void setNameFirstLetter(String nameFirstLetter) {
        this.nameFirstLetter = nameFirstLetter;
    }

    public String getNamePinYin() {
        return namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    /**
     * Builds a one-line summary of the ids, home email, mobile and home phone, name and profile
     * fields, and modify_seq.
     */
    @Override
    public String toString() {
        return "ContactID:" + contactID + "serverID:" + serverID + "   email:" + homeEmail + "   mobile_number:" + mobilePhone
                + "   telephone " + homePhone + "   first_name:" + first_name + "   nickname :" + nickname
                + "   birthday: " + birthday +
                "   memo :" + memo + "   company_name:" + company_name
                +"   position:"+ position + "   home_address: " + home_address + "   modify_seq:" + modify_seq;
    }

    public int getContactID() {
        return contactID;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setContactID(int contactID) {
        this.contactID = contactID;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getFirst_name() {
        return first_name;
    }

    /**
     * Recomputes firstLetter on every call, so it always follows the current name. namePinYin and
     * nameFirstLetter are left unchanged by this setter.
     */
    public void setFirst_name(String first_name) {
        this.first_name = first_name;
        setFirstLetter(PinYin4JUtil.getFirstLetter(first_name));
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getHome_address() {
        return home_address;
    }

    public void setHome_address(String home_address) {
        this.home_address = home_address;
    }

    public int getModify_seq() {
        return modify_seq;
    }

    public void setModify_seq(int modify_seq) {
        this.modify_seq = modify_seq;
    }

    public String getLastScanTime() {
        return lastScanTime;
    }

    public void setLastScanTime(String lastScanTime) {
        this.lastScanTime = lastScanTime;
    }

    public String getHomeEmail() {
        return homeEmail;
    }

    public void setHomeEmail(String homeEmail) {
        this.homeEmail = homeEmail;
    }

    public String getWorkEmail() {
        return workEmail;
    }

    public void setWorkEmail(String workEmail) {
        this.workEmail = workEmail;
    }

    public String getOtherEmail() {
        return otherEmail;
    }

    public void setOtherEmail(String otherEmail) {
        this.otherEmail = otherEmail;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getOtherPhone() {
        return otherPhone;
    }

    public void setOtherPhone(String otherPhone) {
        this.otherPhone = otherPhone;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIsUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(int isUpdated) {
        this.isUpdated = isUpdated;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Returns true only for the value 1; 0 or any other number counts as not deleted.
     */
    public boolean isDeleted(){
        return isDeleted ==1;
    }

}
