/*
 * Plain holder for one forwarded attachment's id, type and name, plus int values for size, offset,
 * real size and encoding. Unset fields stay null or 0, and no setter checks or derives anything.
 */
package com.evledex.thinkmail.lib.forward;

/**
 * 转发邮件时的一个附件（服务器上的文件）
 */
public class ForwardAttachmentInfo {
	private String fileId;
	private String type;
	private String fileName;
	/**
	 * The sizes and offset are int, so each holds at most Integer.MAX_VALUE.
	 */
	private int fileSize;
	private int fileOffset;
	private int fileRealSize;
	/**
	 * encoding is a bare int whose values this class does not define.
	 */
	private int encoding;

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileId() {
		return fileId;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileOffset(int fileOffset) {
		this.fileOffset = fileOffset;
	}
	public int getFileOffset() {
		return fileOffset;
	}
	public void setFileRealSize(int fileRealSize) {
		this.fileRealSize = fileRealSize;
	}
	public int getFileRealSize() {
		return fileRealSize;
	}
	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}
	public int getEncoding() {
		return encoding;
	}
}
