/*
 * Holds one contact as a row of the Contacts table: an owning user id, a gid, a source, a name, a
 * mail address, a modification time and a sort key. The SOURCE_ constants give the values kept in
 * source, and the FIELD_ constants repeat each column name for queries. String fields start as
 * empty strings rather than null. Every setter returns the same object for chaining.
 */
package cn.evledex.calendar.database.model;

import cn.evledex.library.base.BaseEntity;
import cn.evledex.library.database.annotations.DbFields;
import cn.evledex.library.database.annotations.DbTables;
import cn.evledex.library.types.DroidType;

/**
 * 联系人表
 */
@DbTables(tableName = "Contacts")
public class CContacts extends BaseEntity<CContacts> implements
		DroidType {

	 /**
	  * Read only by Java serialization, which rejects streams written with a different value.
	  */
	 private static final long serialVersionUID = 7413311010107380026L;

    public static final int SOURCE_LOCAL = 0;
    public static final int SOURCE_MAIL = 1;
    
	public static final String FIELD_ALERT_ID = "id";
	public static final String FIELD_USER_ID = "user_id";
	public static final String FIELD_GID = "gid";
	public static final String FIELD_SOURCE = "source";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_MAIL_ADDR = "mail_addr";
	public static final String FIELD_MODIFYTIME = "modify_time";
	public static final String FIELD_SORTKEY = "sort_key";
	
	@DbFields(autoIncrement = "true")
	private int id = 0;

	public int getId() {
		return id;
	}

	public CContacts setId(int id) {
		this.id = id;
		return this;
	}
	
	@DbFields(columnName = "user_id")
	private String userId = "";
	
	public String getUserId() {
		return userId;
	}

	public CContacts setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	@DbFields(columnName = "gid")
	private String gid = "";

	public String getGid() {
		return gid;
	}

	public CContacts setGid(String gid) {
		this.gid = gid;
		return this;
	}
	
    /**
     * Has no initializer, so an unset contact carries 0, which equals SOURCE_LOCAL.
     */
    @DbFields(columnName = "source")
	private int source;

    public int getSource() {
		return source;
	}

	public CContacts setSource(int source) {
		this.source = source;
		return this;
	}

	@DbFields(columnName = "name")
	private String name = "";

	public String getName() {
		return name;
	}

	public CContacts setName(String name) {
		this.name = name;
		return this;
	}

	@DbFields(columnName = "mail_addr")
	private String mailAddr = "";
	
	public String getMailAddr() {
		return mailAddr;
	}

	public CContacts setMailAddr(String mailAddr) {
		this.mailAddr = mailAddr;
		return this;
	}

	/**
	 * A long with no initializer, so it reads 0 until setModifyTime is called.
	 */
	@DbFields(columnName = "modify_time")
	private long modifyTime;

	public long getModifyTime() {
		return modifyTime;
	}

	public CContacts setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
		return this;
	}
	
	@DbFields(columnName = "sort_key")
	private String sortKey = "";

	public String getSortKey() {
		return sortKey;
	}

	public CContacts setSortKey(String sortKey) {
		this.sortKey = sortKey;
		return this;
	}

	
	/**
	 * The text begins with "Contacts [" rather than the class name.
	 */
	@Override
	public String toString() {
		return "Contacts [id=" + id + ", userId=" + userId + ", gid="
				+ gid + ", source=" + source + ", name=" + name + ", mailAddr="
				+ mailAddr + ", modifyTime=" + modifyTime + ", sortKey="
				+ sortKey + "]";
	}
	
	
	
	

}
