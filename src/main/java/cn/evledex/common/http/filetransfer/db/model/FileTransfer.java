/*
 * Maps one transfer record to the FileTransfer table through @DbFields columns that BaseDao reads
 * by reflection. Fields are boxed, so an unset one stays null and BaseDao skips it both in written
 * values and in where-models. Getters hide this by returning 0 for null numbers. Setters take
 * primitives, so any field once set becomes non-null and takes part in updates and conditions.
 */
package cn.evledex.common.http.filetransfer.db.model;

import cn.evledex.library.base.BaseEntity;
import cn.evledex.library.database.annotations.DbFields;
import cn.evledex.library.database.annotations.DbTables;

/**
 * One upload or download record (the FileTransfer table of FileTransferDao). Fields not set stay
 * null, so a FileTransfer used as a query or update model only touches the fields set on it.
 */
@DbTables(tableName = "FileTransfer")
public class FileTransfer extends BaseEntity<FileTransfer> {

	private static final long serialVersionUID = 1L;

	/**
	 * Marked auto-increment, so BaseDao leaves it out of inserted and updated values and uses its
	 * column for the ById lookups and getMaxId.
	 */
	@DbFields(autoIncrement = "true")
	private Integer id;

	@DbFields(columnName = "url")
	private String url;

	@DbFields(columnName = "file_id")
	private String fileId;

	@DbFields(columnName = "transfer_type")
	private Integer transferType;

	@DbFields(columnName = "transfer_status")
	private Integer transferStatus;

	@DbFields(columnName = "local_file_dir")
	private String localFileDir;

	@DbFields(columnName = "file_name")
	private String fileName;

	@DbFields(columnName = "file_display_name")
	private String displayName;

	@DbFields(columnName = "file_size")
	private Long fileSize;

	@DbFields(columnName = "transfered_size")
	private Long transferedSize;

	@DbFields(columnName = "modify_time")
	private Long modifyTime;

	@DbFields(columnName = "create_time")
	private Long createTime;

	/**
	 * Returns 0 when no id has been set or loaded.
	 */
	public int getId() {
		return id == null ? 0 : id;
	}

	/**
	 * Once set, the id becomes a where condition unless it is 0, which BaseDao ignores for an
	 * auto-increment key.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getTransferType() {
		return transferType == null ? 0 : transferType;
	}

	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}

	/**
	 * Unlike the other numeric getters this one returns Integer, still mapped from null to 0.
	 */
	public Integer getTransferStatus() {
		return transferStatus == null ? 0 : transferStatus;
	}

	/**
	 * Once set, even to 0, the status is written on update and matched in where-models, since only
	 * null fields are skipped.
	 */
	public void setTransferStatus(int transferStatus) {
		this.transferStatus = transferStatus;
	}

	public String getLocalFileDir() {
		return localFileDir;
	}

	public void setLocalFileDir(String localFileDir) {
		this.localFileDir = localFileDir;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getFileSize() {
		return fileSize == null ? 0 : fileSize;
	}

	/**
	 * Setting a size of 0 still counts as set: it is written and matched, unlike a field left
	 * null.
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getTransferedSize() {
		return transferedSize == null ? 0 : transferedSize;
	}

	/**
	 * Written on each progress update; a model with only this field set changes nothing else in
	 * the row.
	 */
	public void setTransferedSize(long transferedSize) {
		this.transferedSize = transferedSize;
	}

	public long getModifyTime() {
		return modifyTime == null ? 0 : modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public long getCreateTime() {
		return createTime == null ? 0 : createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}
