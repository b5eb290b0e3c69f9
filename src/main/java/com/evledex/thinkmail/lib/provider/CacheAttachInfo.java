/*
 * Holds one cached attachment row of the attachcaches table and names that table's columns.
 * CacheInfoManager builds its queries and inserts from these constants and copies cursor values
 * into instances through the setters. Numeric fields start at 0 and string fields at the empty
 * string, so a value that was never set reads as 0 or "" rather than null.
 */
package com.evledex.thinkmail.lib.provider;

public class CacheAttachInfo {
    public static final String TABLE_NAME  = "attachcaches";
    /**
     * Lists all fourteen column names in table order; the attachment query in CacheInfoManager
     * builds its own projection without id and message_id instead of using this array.
     */
    public static final String[] PROJECTION = { "id",
            "message_id", "fileId", "type", "fileName", "mode", "contentType", "fileSize", "fileOffSet",
            "fileRealSize", "encoding", "inlined", "deleted","url"};
    public static final String COLUMN_ID = "id";
    /**
     * Links an attachment to its message: clearCacheMessage and clearCacheMsgByTime delete
     * attachments whose message_id equals the msgcaches row id, and saveCacheAttach writes the id
     * it is given into this column.
     */
    public static final String COLUMN_MSGID = "message_id";
    public static final String COLUMN_FILEID = "fileId";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_FILENAME = "fileName";
    public static final String COLUMN_MODE = "mode";
    public static final String COLUMN_CONTENTTYPE = "contentType";
    public static final String COLUMN_FILESIZE = "fileSize";
    public static final String COLUMN_FILEOFFSET = "fileOffSet";
    public static final String COLUMN_FILEREALSIZE = "fileRealSize";
    public static final String COLUMN_ENCODING = "encoding";
    public static final String COLUMN_INLINED = "inlined";
    public static final String COLUMN_DELETED = "deleted";
    public static final String COLUMN_URL = "url";
    /**
     * Both sort orders key on the row id, not on any date column.
     */
    public static final String DEFAULT_SORT = COLUMN_ID + " ASC ";
    public static final String DESC_SORT = COLUMN_ID + " DESC ";

    long id = 0;
    /**
     * getCacheAttachmentInfos never reads id or message_id, so both stay 0 in the objects it
     * returns.
     */
    long message_id =0;
    String fileId = "";
    String type =  "";
    String fileName = "";
    String mode = "";
    String contentType = "";
    long fileSize = 0;
    long fileOffSet = 0;
    long fileRealSize = 0;
    /**
     * encoding, inlined and deleted are stored as plain ints; the shown code copies them between
     * cursor and row without testing their values.
     */
    int encoding = 0;
    int inlined = 0;
    int deleted = 0;
    String url = "";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMsgId() {
		return message_id;
	}

	public void setMsgId(long msgId) {
		this.message_id = msgId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileOffSet() {
		return fileOffSet;
	}

	public void setFileOffSet(long fileOffSet) {
		this.fileOffSet = fileOffSet;
	}

	public long getFileRealSize() {
		return fileRealSize;
	}

	public void setFileRealSize(long fileRealSize) {
		this.fileRealSize = fileRealSize;
	}

	public int getEncoding() {
		return encoding;
	}

	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}

	public int getInlined() {
		return inlined;
	}

	public void setInlined(int inlined) {
		this.inlined = inlined;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
}
