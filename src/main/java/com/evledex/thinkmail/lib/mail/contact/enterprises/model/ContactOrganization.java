/*
 * Holds one organization row of the local contact database as a Contact, together with the table
 * schema, column names, projections and sort orders used to store and query such rows. Each
 * COLUMN_ constant names a column of CREATE_SQL. Each column maps to a package-private field of
 * the same name, which is filled and read through the getters and setters. Through the Contact
 * methods it reports its local _id as the organization id and a fixed organization type. It
 * returns null for phone, name and email, so code that handles any Contact the same way gets none
 * of these from an organization.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import android.os.Parcel;

public class ContactOrganization extends Contact{
	
	public static final String TABLE_NAME="Organization";
	public static final String COLUMN_ID_1 = "_id";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CORP_ID = "corp_id";
	public static final String COLUMN_PARENT_ID = "parent_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DEFAULT_DEPT_FLAG = "default_dept_flag";
	public static final String COLUMN_POPEDOM = "popedom";
	public static final String COLUMN_LEADER_ID = "leader_id";
	public static final String COLUMN_LEADER_FIRST_NAME = "leader_first_name";
	public static final String COLUMN_LEADER_SECOND_NAME = "leader_second_name";
	public static final String COLUMN_LEADER_EMAIL = "leader_email";
	public static final String COLUMN_NAME_FIRST_CHAR = "nameFirstChar";
	public static final String COLUMN_NAME_FULL_CHAR = "nameFullChar";
	public static final String COLUMN_LEVEL = "level";
	public static final String COLUMN_SORT_SEQ = "sort_seq";
	public static final String COLUMN_PERMISSION = "permission";
	public static final String COLUMN_MAIL_GROUP_ID = "mail_group_id";
	public static final String COLUMN_MAIL_GROUP_NAME = "mail_group_name";
	public static final String COLUMN_DEPT_ADDRESS = "dept_address";
	public static final String COLUMN_ZIP = "zip";
	public static final String COLUMN_MEMO = "memo";
	public static final String COLUMN_DEPT_COUNT = "dept_count";
	public static final String COLUMN_USER_COUNT = "user_count";
	public static final String COLUMN_DEPT_LIST = "deptList";
	public static final String COLUMN_USER_LIST = "userList";
	public static final String COLUMN_HOST_MAIL = "hostMail";
	public static final String COLUMN_FIRST_CHAR = "firstChar";
	
	/**
	 * Local SQLite row key from the AUTOINCREMENT _id column; it is separate from the string id
	 * column and is the value getOrganizationId reports.
	 */
	int _id ;
	String id;
	String corp_id;
	String parent_id;
	String name;
	String default_dept_flag;
	String popedom;
	String leader_id;
	String leader_first_name;
	String leader_second_name;
	String leader_email;
	String nameFirstChar;
	String nameFullChar;
	int level;
	/**
	 * Ordering key read by DEFAULT_SORT and DEFAULT_SORT_ASC; under DEFAULT_SORT a larger value
	 * places the row earlier.
	 */
	int sort_seq;
	String permission;
	String mail_group_id;
	String mail_group_name;
	String dept_address;
	String zip;
	String memo;
	/**
	 * Plain INTEGER columns held as counts; nothing in this class derives them from deptList or
	 * userList.
	 */
	int dept_count;
	int user_count;
	/**
	 * Stored as single TEXT columns, so any list structure lives inside the string and is not
	 * parsed here.
	 */
	String deptList;
	String userList;
	String hostMail;
	String firstChar;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCorp_id() {
		return corp_id;
	}
	public void setCorp_id(String corp_id) {
		this.corp_id = corp_id;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDefault_dept_flag() {
		return default_dept_flag;
	}
	public void setDefault_dept_flag(String default_dept_flag) {
		this.default_dept_flag = default_dept_flag;
	}
	public String getPopedom() {
		return popedom;
	}
	public void setPopedom(String popedom) {
		this.popedom = popedom;
	}
	public String getLeader_id() {
		return leader_id;
	}
	public void setLeader_id(String leader_id) {
		this.leader_id = leader_id;
	}
	public String getLeader_first_name() {
		return leader_first_name;
	}
	public void setLeader_first_name(String leader_first_name) {
		this.leader_first_name = leader_first_name;
	}
	public String getLeader_second_name() {
		return leader_second_name;
	}
	public void setLeader_second_name(String leader_second_name) {
		this.leader_second_name = leader_second_name;
	}
	public String getLeader_email() {
		return leader_email;
	}
	public void setLeader_email(String leader_email) {
		this.leader_email = leader_email;
	}
	public String getNameFirstChar() {
		return nameFirstChar;
	}
	public void setNameFirstChar(String nameFirstChar) {
		this.nameFirstChar = nameFirstChar;
	}
	public String getNameFullChar() {
		return nameFullChar;
	}
	public void setNameFullChar(String nameFullChar) {
		this.nameFullChar = nameFullChar;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getSort_seq() {
		return sort_seq;
	}
	public void setSort_seq(int sort_seq) {
		this.sort_seq = sort_seq;
	}
	public String getPermission() {
		return permission;
	}
	public void setPermission(String permission) {
		this.permission = permission;
	}
	public String getMail_group_id() {
		return mail_group_id;
	}
	public void setMail_group_id(String mail_group_id) {
		this.mail_group_id = mail_group_id;
	}
	public String getMail_group_name() {
		return mail_group_name;
	}
	public void setMail_group_name(String mail_group_name) {
		this.mail_group_name = mail_group_name;
	}
	public String getDept_address() {
		return dept_address;
	}
	public void setDept_address(String dept_address) {
		this.dept_address = dept_address;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getDept_count() {
		return dept_count;
	}
	public void setDept_count(int dept_count) {
		this.dept_count = dept_count;
	}
	public int getUser_count() {
		return user_count;
	}
	public void setUser_count(int user_count) {
		this.user_count = user_count;
	}
	public String getDeptList() {
		return deptList;
	}
	public void setDeptList(String deptList) {
		this.deptList = deptList;
	}
	
	
	public String getFirstChar() {
		return firstChar;
	}
	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}
	public String getUserList() {
		return userList;
	}
	public void setUserList(String userList) {
		this.userList = userList;
	}
	
	
	public String getHostMail() {
		return hostMail;
	}
	public void setHostMail(String hostMail) {
		this.hostMail = hostMail;
	}
	@Override
	public ContactType getContactType() {
		return ContactType.ContactOrganization;
	}
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}

	@Override
	public int getOrganizationId() {
		return _id;
	}
	@Override
	public String obtainPhone() {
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
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	@Override
	public void writeDataToParcel(Parcel dest, int flags) {
	}
	


	/**
	 * Column order here ends with hostMail before firstChar. When an insert omits _id, SQLite
	 * assigns the next key, and keys are not reused because of AUTOINCREMENT.
	 */
	public static final String CREATE_SQL = 
			"CREATE TABLE Organization (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,corp_id TEXT,parent_id TEXT,name TEXT,default_dept_flag TEXT,popedom TEXT,leader_id TEXT,leader_first_name TEXT,leader_second_name TEXT,leader_email TEXT,nameFirstChar TEXT,nameFullChar TEXT,level INTEGER,sort_seq INTEGER,permission TEXT,mail_group_id TEXT,mail_group_name TEXT,dept_address TEXT,zip TEXT,memo TEXT,dept_count INTEGER,user_count INTEGER,deptList TEXT ,userList TEXT ,hostMail TEXT ,firstChar TEXT )";
	
	/**
	 * Cursor positions follow this array, not CREATE_SQL: index 0 is _id, 14 is sort_seq, 25 is
	 * firstChar and 26 is hostMail, which reverses the last two columns of the table definition.
	 * All 27 columns are listed, so code that reads by position must be updated whenever this
	 * array changes.
	 */
	public static final String[] PROJECTION = {
		COLUMN_ID_1,
		COLUMN_ID,
		COLUMN_CORP_ID,
		COLUMN_PARENT_ID,
		COLUMN_NAME,
		COLUMN_DEFAULT_DEPT_FLAG,
		COLUMN_POPEDOM,
		COLUMN_LEADER_ID,
		COLUMN_LEADER_FIRST_NAME,
		COLUMN_LEADER_SECOND_NAME,
		COLUMN_LEADER_EMAIL,
		COLUMN_NAME_FIRST_CHAR,
		COLUMN_NAME_FULL_CHAR,
		COLUMN_LEVEL,
		COLUMN_SORT_SEQ,
		COLUMN_PERMISSION,
		COLUMN_MAIL_GROUP_ID,
		COLUMN_MAIL_GROUP_NAME,
		COLUMN_DEPT_ADDRESS,
		COLUMN_ZIP,
		COLUMN_MEMO,
		COLUMN_DEPT_COUNT,
		COLUMN_USER_COUNT,
		COLUMN_DEPT_LIST,
		COLUMN_USER_LIST,
		COLUMN_FIRST_CHAR,
		COLUMN_HOST_MAIL,
	};
	
	/**
	 * Single-column projection for queries that need only the name.
	 */
	public static final String[] PROJECTION_NAME = {
		COLUMN_NAME,
	};

	/**
	 * ORDER BY text: highest sort_seq first, then id and name compared as TEXT. For example,
	 * sort_seq values 3, 7, 7 with ids "b" and "a" on the two 7s come out as 7/a, 7/b, 3. Because
	 * id is text, "10" sorts before "9".
	 */
	public static final String DEFAULT_SORT="sort_seq DESC, id ASC, name ASC ";
	/**
	 * Same tie-breaks as DEFAULT_SORT, but the lowest sort_seq comes first.
	 */
	public static final String DEFAULT_SORT_ASC="sort_seq ASC, id ASC, name ASC ";
}
