/*
 * Holds one label as a row of the Label table. It stores an owner id, a sequence number, a name, a
 * description and a colour. It also stores sharing and visibility flags, creation, modification
 * and subscription times, a calendar count, an author, a label type and a gid. Each column maps
 * through @DbFields and has a getter and a setter that returns the same object, so calls chain.
 * String columns start as empty strings and numeric ones as 0.
 */
package cn.evledex.calendar.database.model;

import cn.evledex.library.base.BaseEntity;
import cn.evledex.library.database.annotations.DbFields;
import cn.evledex.library.database.annotations.DbTables;

/**
 * 标签表
 */
@DbTables(tableName = "Label")
public class Label extends BaseEntity<Label> {
	/**
	 * Static and not final, so setSerialversionuid changes the one value shared by every Label in
	 * the process rather than a per-object field.
	 */
	private static long serialVersionUID = 1L;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public static void setSerialversionuid(long serialversionuid) {
		serialVersionUID = serialversionuid;
	}

	@DbFields(autoIncrement = "true")
	private int id = 0;

	public int getId() {
		return id;
	}

	public Label setId(int id) {
		this.id = id;
		return this;
	}
	@DbFields(columnName = "user_id")
	private String user_id = "";

	public String getUser_id() {
		return user_id;
	}

	public Label setUser_id(String user_id) {
		this.user_id = user_id;
		return this;
	}
	/**
	 * Kept as a String, while CLabel keeps its seq_no as an int.
	 */
	@DbFields(columnName = "seq_no")
	private String seq_no = "";

	public String getSeq_no() {
		return seq_no;
	}

	public Label setSeq_no(String seq_no) {
		this.seq_no = seq_no;
		return this;
	}
	@DbFields(columnName = "label_name")
	private String label_name = "";

	public String getLabel_name() {
		return label_name;
	}

	public Label setLabel_name(String label_name) {
		this.label_name = label_name;
		return this;
	}
	@DbFields(columnName = "description")
	private String description = "";

	public String getDescription() {
		return description;
	}

	public Label setDescription(String description) {
		this.description = description;
		return this;
	}
	@DbFields(columnName = "color")
	private String color = "";

	public String getColor() {
		return color;
	}

	public Label setColor(String color) {
		this.color = color;
		return this;
	}
	/**
	 * is_share, share_type, cal_type and is_public are ints with no initializer, so each reads 0
	 * until set.
	 */
	@DbFields(columnName = "is_share")
	private int is_share;

	public int getIs_share() {
		return is_share;
	}

	public Label setIs_share(int is_share) {
		this.is_share = is_share;
		return this;
	}
	@DbFields(columnName = "share_type")
	private int share_type;

	public int getShare_type() {
		return share_type;
	}

	public Label setShare_type(int share_type) {
		this.share_type = share_type;
		return this;
	}
	/**
	 * create_time, modify_time and subscribedTime are long values that read 0 until set. Nothing
	 * here checks their order.
	 */
	@DbFields(columnName = "create_time")
	private long create_time;

	public long getCreate_time() {
		return create_time;
	}

	public Label setCreate_time(long create_time) {
		this.create_time = create_time;
		return this;
	}
	@DbFields(columnName = "modify_time")
	private long modify_time;

	public long getModify_time() {
		return modify_time;
	}

	public Label setModify_time(long modify_time) {
		this.modify_time = modify_time;
		return this;
	}
	@DbFields(columnName = "cal_type")
	private int cal_type;

	public int getCal_type() {
		return cal_type;
	}

	public Label setCal_type(int cal_type) {
		this.cal_type = cal_type;
		return this;
	}
	@DbFields(columnName = "is_public")
	private int is_public;

	public int getIs_public() {
		return is_public;
	}

	public Label setIs_public(int is_public) {
		this.is_public = is_public;
		return this;
	}

	/**
	 * Unlike the snake_case columns above, calendarCount and subscribedTime take camelCase column
	 * names from their annotations, so queries use them as written.
	 */
	@DbFields(columnName = "calendarCount")
	private int calendarCount;

	public int getCalendarCount() {
		return calendarCount;
	}

	public Label setCalendarCount(int calendarCount) {
		this.calendarCount = calendarCount;
		return this;
	}
	
	@DbFields(columnName = "subscribedTime")
	private long subscribedTime;

	public long getSubscribedTime() {
		return subscribedTime;
	}

	public Label setSubscribedTime(long subscribedTime) {
		this.subscribedTime = subscribedTime;
		return this;
	}
	
	/**
	 * Starts as an empty string, like the other String columns of this class.
	 */
	@DbFields(columnName = "author")
	private String author = "";

	public String getAuthor() {
		return author;
	}

	public Label setAuthor(String author) {
		this.author = author;
		return this;
	}
	
	/**
	 * Explicitly set to 0, the same value an int field would hold without an initializer.
	 */
	@DbFields(columnName = "label_type")
	private int label_type = 0;

	public int getLabel_type() {
		return label_type;
	}

	public Label setLabel_type(int label_type) {
		this.label_type = label_type;
		return this;
	}
	/**
	 * gid starts as an empty string and is the last column printed by toString.
	 */
	@DbFields(columnName = "gid")
	private String gid = "";

	public String getGid() {
		return gid;
	}

	public Label setGid(String gid) {
		this.gid = gid;
		return this;
	}
	

	/**
	 * Covers every persisted field, but prints label_type right after color instead of in
	 * declaration order.
	 */
	@Override
	public String toString() {
		return "Label [id=" + id + ", user_id=" + user_id + ", seq_no="
				+ seq_no + ", label_name=" + label_name + ", description="
				+ description + ", color=" + color + ", label_type="
				+ label_type + ", is_share=" + is_share + ", share_type="
				+ share_type + ", create_time=" + create_time
				+ ", modify_time=" + modify_time + ", cal_type=" + cal_type
				+ ", is_public=" + is_public + ", calendarCount="
				+ calendarCount + ", subscribedTime=" + subscribedTime
				+ ", author=" + author + ", gid=" + gid
				+ "]";
	}

}
