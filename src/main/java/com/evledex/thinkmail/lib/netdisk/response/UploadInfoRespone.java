/*
 * Holds eighteen text values about one upload as plain mutable state. All of them are set together
 * through the single constructor, and each can then be read or replaced on its own through its
 * getter and setter. No method checks, converts or combines values, so nulls and empty strings
 * pass through unchanged.
 */
package com.evledex.thinkmail.lib.netdisk.response;

public class UploadInfoRespone {
    /**
     * Every field is a String, even those such as timestamp, range and version whose names suggest
     * numbers or structure, so any parsing is left to callers.
     */
    private String appFileId;
    private String cmd;
    private String comeFrom;
    private String fastUploadUrl;
    private String fileId;
    private String fileMd5;
    private String fingerPrint;
    private String flowType;
    private String key;
    private String middleUrl;
    private String range;
    private String ssoid;
    private String taskNo;
    private String timestamp;
    private String type;
    private String userLevel;
    private String userNumber;
    private String version;
	/**
	 * Because this constructor is declared, Java generates no no-argument one, so each instance
	 * must be built by passing all eighteen values. The parameters follow the field order exactly
	 * and all are Strings, so swapping two arguments, say fileId and fileMd5, compiles without
	 * complaint and silently stores each value in the other's field.
	 */
	public UploadInfoRespone(String appFileId, String cmd, String comeFrom,
			String fastUploadUrl, String fileId, String fileMd5,
			String fingerPrint, String flowType, String key, String middleUrl,
			String range, String ssoid, String taskNo, String timestamp,
			String type, String userLevel, String userNumber, String version) {
		super();
		this.appFileId = appFileId;
		this.cmd = cmd;
		this.comeFrom = comeFrom;
		this.fastUploadUrl = fastUploadUrl;
		this.fileId = fileId;
		this.fileMd5 = fileMd5;
		this.fingerPrint = fingerPrint;
		this.flowType = flowType;
		this.key = key;
		this.middleUrl = middleUrl;
		this.range = range;
		this.ssoid = ssoid;
		this.taskNo = taskNo;
		this.timestamp = timestamp;
		this.type = type;
		this.userLevel = userLevel;
		this.userNumber = userNumber;
		this.version = version;
	}
	/**
	 * Getters return the stored reference as is, so a field given null by the constructor or a
	 * setter reads back as null.
	 */
	public String getAppFileId() {
		return appFileId;
	}
	public void setAppFileId(String appFileId) {
		this.appFileId = appFileId;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getComeFrom() {
		return comeFrom;
	}
	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}
	public String getFastUploadUrl() {
		return fastUploadUrl;
	}
	public void setFastUploadUrl(String fastUploadUrl) {
		this.fastUploadUrl = fastUploadUrl;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileMd5() {
		return fileMd5;
	}
	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}
	public String getFingerPrint() {
		return fingerPrint;
	}
	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}
	public String getFlowType() {
		return flowType;
	}
	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getMiddleUrl() {
		return middleUrl;
	}
	public void setMiddleUrl(String middleUrl) {
		this.middleUrl = middleUrl;
	}
	public String getRange() {
		return range;
	}
	public void setRange(String range) {
		this.range = range;
	}
	public String getSsoid() {
		return ssoid;
	}
	public void setSsoid(String ssoid) {
		this.ssoid = ssoid;
	}
	public String getTaskNo() {
		return taskNo;
	}
	public void setTaskNo(String taskNo) {
		this.taskNo = taskNo;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	public String getUserNumber() {
		return userNumber;
	}
	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}
	public String getVersion() {
		return version;
	}
	/**
	 * Setters replace one field without touching the others or checking the value, so a caller can
	 * change a single field after construction and leave the rest as built.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
    
}
