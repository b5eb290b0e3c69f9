/*
 * Represents one enterprise directory user as a MailContact that can be stored in the local
 * ContactUser table, passed between Android components as a Parcelable, and shown in lists. The
 * COLUMN_ constants, CREATE_SQL and the projection arrays describe the table, and the getters and
 * setters move values between cursor columns and the package-private fields. writeToParcel and
 * CREATOR must handle the same fields in the same order. Fields outside that sequence, such as the
 * icon bitmap, companyId, the four start and end positions and the UI flags, come back at their
 * initial values after a round trip. equals and hashCode compare the email ignoring case, and
 * createSepratorForUI builds separator entries keyed by a first character.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;

public class ContactUserInfo extends MailContact implements Parcelable{

	public static final String TABLE_NAME = "ContactUser";
	public static final String COLUMN_ID_1 = "_id";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_UIN = "uin";
	public static final String COLUMN_RM_USERID = "rm_userid";
	public static final String COLUMN_FIRTST_NAME = "firstName";
	public static final String COLUMN_SECOND_NAME = "secondName";
	public static final String COLUMN_NAME_FIRST_CHAR = "nameFirstChar";
	public static final String COLUMN_NAME_FULL_CHAR = "nameFullChar";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_TELEPHONE = "telephone";
	public static final String COLUMN_POSITION = "position";
	public static final String COLUMN_IMAGE_PATH = "imagePath";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_DEPT_ID = "dept_id";
	public static final String COLUMN_MODIFY_SEQ = "modify_seq";
	public static final String COLUMN_STATUS_MAIL = "status_mail";
	public static final String COLUMN_STATUS_DISK = "status_disk";
	public static final String COLUMN_SORT_SEQ = "sort_seq";
	public static final String COLUMN_CREATE_TIME = "create_time";
	public static final String COLUMN_MODIFY_TIME = "modify_time";
	public static final String COLUMN_FIRST_CHAR = "firstChar";
	public static final String COLUMN_HOST_MAIL = "hostMail";
	public static final String COLUMN_COMPANY_ID = "companyId";
	
	/**
	 * Local SQLite row key from the AUTOINCREMENT _id column, separate from the string id.
	 */
	int _id ;
	String id ;
	String uin ;
	String rm_userid ;
	/**
	 * Held as a long and stored in an INTEGER column; ORGANIZATION_SORT and ORGANIZATION_SORT_ASC
	 * order by it.
	 */
	long sort_seq ;
	String firstName ;
	String secondName ;
	String nameFirstChar ;
	String nameFullChar ;
	String email ;
	String telephone ;
	String position ;
	String status_mail ;
	String status_disk ;
	String imagePath ;
	/**
	 * In memory as a Bitmap, while the table has an icon BLOB column; no conversion between the
	 * two happens here, and the bitmap is not parceled.
	 */
	Bitmap icon ;
	String dept_id;
	long modify_seq ;
	String create_time ;
	String modify_time ;
	String firstChar ;
	String hostMail ;
	/**
	 * Has no table column and no getter in this class; it is kept only through the parcel.
	 */
	String organizationId ;
	/**
	 * Stored in the companyId column but left out of the parcel, so a parceled copy has null here.
	 */
	String companyId ;
	
	/**
	 * Each of the four positions starts at -1, meaning no position has been stored. None is
	 * parceled, so a copy made through CREATOR reads -1 again.
	 */
	int emailstart =-1;//邮箱的开始位
	int emailend =-1;//邮箱的结束位
	int namestart =-1;//名称的开始位
	int nameend =-1;//名称的结束位
	
	/**
	 * True only for entries built by createSepratorForUI; it is neither stored nor parceled.
	 */
	boolean isSeprator = false;
	
	/**
	 * UI state that starts false and is lost when the object goes through a parcel or the
	 * database.
	 */
	boolean isExpand = false;
	boolean isChecked = false;
	
	/**
	 * Not a table column; it is written as the last int of the parcel and defaults to 0.
	 */
	public int type = 0;
	
	public ContactUserInfo(String name, String address, String phone) {
		super(name, address, phone);
	}
	public ContactUserInfo(String name, String address) {
		super(name, address);
	}
	public ContactUserInfo(String string) {
		super(string);
	}
	
	/**
	 * Given "b", this returns an entry whose firstName is "B" and whose firstChar stays "b", and
	 * it passes the uppercase text to the one-argument constructor. A null argument throws
	 * NullPointerException. firstName is assigned directly, so setName is not called. No email is
	 * set, so hashCode on such an entry throws unless setEmail is called first.
	 */
	public static ContactUserInfo createSepratorForUI(String firstChar){
		ContactUserInfo user = new ContactUserInfo(firstChar.toUpperCase());
		user.isSeprator = true;
		
		user.firstChar = firstChar;
		user.firstName = firstChar.toUpperCase();
		
		return user;
	}
	
	public boolean isSeprator() {
		return isSeprator;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUin() {
		return uin;
	}
	public void setUin(String uin) {
		this.uin = uin;
	}
	public String getRm_userid() {
		return rm_userid;
	}
	public void setRm_userid(String rm_userid) {
		this.rm_userid = rm_userid;
	}
	public long getSort_seq() {
		return sort_seq;
	}
	public void setSort_seq(long sort_seq) {
		this.sort_seq = sort_seq;
	}
	public String getFirstName() {
		return firstName;
	}
	/**
	 * Also copies the value into MailContact's name through setName, which keeps the two in step;
	 * assigning the field directly skips that.
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
		this.setName(firstName);
	}
	public String getSecondName() {
		return secondName;
	}
	public void setSecondName(String secondName) {
		this.secondName = secondName;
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
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getStatus_mail() {
		return status_mail;
	}
	public void setStatus_mail(String status_mail) {
		this.status_mail = status_mail;
	}
	public String getStatus_disk() {
		return status_disk;
	}
	public void setStatus_disk(String status_disk) {
		this.status_disk = status_disk;
	}
	
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	public String getDept_id() {
		return dept_id;
	}
	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}
	public String getFirstChar() {
		return firstChar;
	}
	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}
	
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public long getModify_seq() {
		return modify_seq;
	}
	public void setModify_seq(long modify_seq) {
		this.modify_seq = modify_seq;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getModify_time() {
		return modify_time;
	}
	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}
	public boolean isExpand() {
		return isExpand;
	}
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	
	public String getHostMail() {
		return hostMail;
	}
	public void setHostMail(String hostMail) {
		this.hostMail = hostMail;
	}
	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}
	@Override
	public int hashCode() {
		// Depends only on email, so email must be non-null before the object is hashed.
		// Characters are case-folded the same way equalsIgnoreCase compares them.
		int h = 0;
		// Folding makes case variants hash alike: "Ab" and "aB" both become "ab", giving h = 31*97
		// + 98 = 3105.
		for (int i = 0; i < email.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(email.charAt(i)));
		}
		return h;
	}
	@Override
	public boolean equals(Object o) {
		// Tries three casts in turn and keeps the result of the last comparison that completes.
		// Any exception, such as a failed cast or a null address, is swallowed and leaves the
		// earlier result. For another ContactUserInfo, the getAddress comparison is overwritten by
		// the email comparison. For a PersonalContactInfo, getEmailAddress decides. A null
		// argument casts without error but its method call throws, so the result stays false, and
		// a null own email also yields false.
		boolean result = false;
		try {
			MailContact user = (MailContact) o;
			result =  user.getAddress().equalsIgnoreCase(this.email);
		} catch (Exception e) {
		}
		
		try {
			ContactUserInfo user = (ContactUserInfo) o;
			result =  user.getEmail().equalsIgnoreCase(this.email);
		} catch (Exception e) {
			
		}
        
        try {
        	PersonalContactInfo user = (PersonalContactInfo) o;
        	result =  user.getEmailAddress().equalsIgnoreCase(this.email);
		} catch (Exception e) {
		}
		return result;
	}
	@Override
	public ContactType getContactType() {
		return ContactType.ContactUser;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(id);
		dest.writeString(uin);
		dest.writeString(rm_userid);
		dest.writeLong(sort_seq);
		dest.writeString(firstName);
		dest.writeString(secondName);
		dest.writeString(nameFirstChar);
		dest.writeString(nameFullChar);
		dest.writeString(email);
		dest.writeString(telephone);
		dest.writeString(position);
		dest.writeString(status_mail);
		dest.writeString(status_disk);
		dest.writeString(imagePath);
		dest.writeLong(modify_seq);
		dest.writeString(create_time);
		dest.writeString(modify_time);
		dest.writeString(firstChar);
		dest.writeString(hostMail);
		dest.writeString(organizationId);
		dest.writeString(dept_id);
		dest.writeInt(type);
	}

	/**
	 * Includes an icon BLOB column and companyId but no organizationId column. SQLite assigns _id
	 * when an insert omits it.
	 */
	public static final String CREATE_SQL = 
			"CREATE TABLE ContactUser (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uin TEXT,rm_userid TEXT,sort_seq INTEGER,firstName TEXT,secondName TEXT,nameFirstChar TEXT,nameFullChar TEXT,email TEXT,telephone TEXT,position TEXT,status_mail TEXT,status_disk TEXT,imagePath TEXT ,icon BLOB ,dept_id TEXT ,modify_seq  INTEGER ,create_time  TEXT ,modify_time  TEXT ,hostMail  TEXT ,companyId  TEXT ,firstChar TEXT )";
	
	/**
	 * Cursor positions follow this array: sort_seq is index 4, email 9, icon 15, firstChar 20,
	 * companyId 21 and hostMail 22. The last three appear in a different order from CREATE_SQL.
	 */
	public static final String[] PROJECTION = {
		COLUMN_ID_1,
		COLUMN_ID,
		COLUMN_UIN,
		COLUMN_RM_USERID,
		COLUMN_SORT_SEQ,
		COLUMN_FIRTST_NAME,
		COLUMN_SECOND_NAME,
		COLUMN_NAME_FIRST_CHAR,
		COLUMN_NAME_FULL_CHAR,
		COLUMN_EMAIL,
		COLUMN_TELEPHONE,
		COLUMN_POSITION,
		COLUMN_STATUS_MAIL,
		COLUMN_STATUS_DISK,
		COLUMN_IMAGE_PATH,
		COLUMN_ICON,
		COLUMN_DEPT_ID,
		COLUMN_MODIFY_SEQ,
		COLUMN_CREATE_TIME,
		COLUMN_MODIFY_TIME,
		COLUMN_FIRST_CHAR,
		COLUMN_COMPANY_ID,
		COLUMN_HOST_MAIL,
	};
	
	/**
	 * Minimal projection with the row key, email and firstName.
	 */
	public static final String[] PROJECTION_FILITER = {
		COLUMN_ID_1,
		COLUMN_EMAIL,
		COLUMN_FIRTST_NAME,
	};
	
	/*
	 * 部分字段用于列表查询
	 */
	public static final String[] PROJECTION_FOR_LIST = {
		COLUMN_ID,
		COLUMN_EMAIL,
		COLUMN_FIRTST_NAME,
		COLUMN_TELEPHONE,
		COLUMN_FIRST_CHAR,
		COLUMN_NAME_FULL_CHAR,
		COLUMN_COMPANY_ID,
	};


	/**
	 * Orders alphabetically by nameFullChar, then firstName, and ignores sort_seq, unlike the two
	 * ORGANIZATION sorts.
	 */
	public static final String DEFAULT_SORT="nameFullChar ASC , firstName ASC ";

	/**
	 * For example, a user with sort_seq 9 comes before one with 2, and among equal sort_seq values
	 * nameFullChar "li" precedes "wang".
	 */
	public static final String ORGANIZATION_SORT="sort_seq DESC , nameFullChar ASC , firstName ASC ";

	/**
	 * Same as ORGANIZATION_SORT, but the lowest sort_seq comes first.
	 */
	public static final String ORGANIZATION_SORT_ASC="sort_seq ASC , nameFullChar ASC , firstName ASC ";
	
		public static final Parcelable.Creator<ContactUserInfo> CREATOR
				= new Parcelable.Creator<ContactUserInfo>() {
        @Override
        public ContactUserInfo createFromParcel(Parcel s) {
        	// Starts from an entry built with an empty string, then reads values in exactly
        	// writeToParcel's order.
        	ContactUserInfo user = new ContactUserInfo("");
        	user.set_id(s.readInt());
        	user.setId(s.readString());
        	user.setUin(s.readString());
        	user.setRm_userid(s.readString());
        	user.setSort_seq(s.readLong());
        	user.setFirstName(s.readString());
        	user.setSecondName(s.readString());
        	user.setNameFirstChar(s.readString());
        	user.setNameFullChar(s.readString());
        	user.setEmail(s.readString());
        	user.setTelephone(s.readString());
        	user.setPosition(s.readString());
        	user.setStatus_mail(s.readString());
        	user.setStatus_disk(s.readString());
        	user.setImagePath(s.readString());
        	user.setModify_seq(s.readLong());
        	user.setCreate_time(s.readString());
        	user.setModify_time(s.readString());
        	user.setFirstChar(s.readString());
        	user.setHostMail(s.readString());
        	user.setOrganizationId(s.readString());
        	user.setDept_id(s.readString());
        	user.type = s.readInt();
            return user;
        }

        @Override
        public ContactUserInfo[] newArray(int size) {
            return new ContactUserInfo[size];
        }
	};
	public int getEmailstart() {
		return emailstart;
	}
	public void setEmailstart(int emailstart) {
		this.emailstart = emailstart;
	}
	public int getEmailend() {
		return emailend;
	}
	public void setEmailend(int emailend) {
		this.emailend = emailend;
	}
	public int getNamestart() {
		return namestart;
	}
	public void setNamestart(int namestart) {
		this.namestart = namestart;
	}
	public int getNameend() {
		return nameend;
	}
	public void setNameend(int nameend) {
		this.nameend = nameend;
	}
}
