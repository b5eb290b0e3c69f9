/*
 * Holds one row of the msgcaches table and names its columns. CacheInfoManager builds its queries,
 * sort orders and inserts from these constants and passes messages in and out as instances. Fields
 * default to 0 or "", except the meeting organizer, which starts null.
 */
package com.evledex.thinkmail.lib.provider;

public class CacheMessageInfo {
    public static final String TABLE_NAME  = "msgcaches";
    /**
     * Thirteen names in table order; the shown queries each build their own projection instead of
     * using this array.
     */
    public static final String[] PROJECTION = { "id",
            "uid", "subject", "to_list", "cc_list", "html_content", "text_content",
           "date", "internal_date" ,"is_meetting", "meetting_status", "meetting_uid", "meetting_organizer"};
    public static final String COLUMN_ID = "id";
    /**
     * uid is the string key that isCacheMessageExist, getCacheMessage and deleteCacheMessage match
     * on, while id is the numeric key used by the clear methods and by attachment rows.
     */
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_SUBJECT = "subject";
    public static final String COLUMN_TO = "to_list";
    public static final String COLUMN_CC = "cc_list";
    public static final String COLUMN_ISMEETTING = "is_meetting";
    public static final String COLUMN_MEETTING_STATUS = "meetting_status";
    public static final String COLUMN_MEETTING_UID = "meetting_uid";
    public static final String COLUMN_MEETTING_ORGANIZER = "meetting_organizer";
    public static final String COLUMN_HTMLCONTENT = "html_content";
    public static final String COLUMN_TEXTCONTENT = "text_content";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_INTERNALDATE = "internal_date";
    /**
     * Both orders use internal_date. clearCacheMessage relies on the ascending one to remove the
     * oldest messages first. Because saveCacheMessage stores the message date in this column, it
     * equals date for rows saved there.
     */
    public static final String DEFAULT_SORT = COLUMN_INTERNALDATE + " ASC ";
    public static final String DESC_SORT = COLUMN_INTERNALDATE + " DESC ";

    long id = 0;
    String uid = "";
    String subject = "";
    String to_list = "";
    String cc_list = "";
    /**
     * is_meetting and meetting_status are plain ints; the shown code only copies them to and from
     * the table.
     */
    int isMeetting = 0;
    int meettingStatus = 0;
    String meettingUid = "";
    /**
     * Has no initializer, so it is null until set, unlike the other string fields.
     */
    String meettingOrganizer;
    String html_content = "";
    String text_content = "";
    /**
     * date is the column that getCacheMsgByTime and clearCacheMsgByTime compare against their time
     * argument.
     */
    long date = 0;
    long internal_date = 0;

    public int getIsMeetting() {
		return isMeetting;
	}

	public void setIsMeetting(int isMeetting) {
		this.isMeetting = isMeetting;
	}

	public int getMeettingStatus() {
		return meettingStatus;
	}

	public void setMeettingStatus(int meettingStatus) {
		this.meettingStatus = meettingStatus;
	}

	public String getMeettingUid() {
		return meettingUid;
	}

	public void setMeettingUid(String meettingUid) {
		this.meettingUid = meettingUid;
	}

	public String getMeettingOrganizer() {
		return meettingOrganizer;
	}

	public void setMeettingOrganizer(String meettingOrganizer) {
		this.meettingOrganizer = meettingOrganizer;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getInternalDate() {
		return internal_date;
	}

	public void setInternalDate(long internal_date) {
		this.internal_date = internal_date;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTo() {
		return to_list;
	}

	public void setTo(String to) {
		this.to_list = to;
	}

	public String getCc() {
		return cc_list;
	}

	public void setCc(String cc) {
		this.cc_list = cc;
	}

	public String getHtmlContent() {
		return html_content;
	}

	public void setHtmlContent(String htmlcontent) {
		this.html_content = htmlcontent;
	}

	public String getTextContent() {
		return text_content;
	}

	public void setTextContent(String textcontent) {
		this.text_content = textcontent;
	}
}
