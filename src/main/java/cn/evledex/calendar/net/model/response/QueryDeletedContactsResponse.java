/*
 * Holds a parsed deleted-contacts answer as four independent get/set fields with no checks between
 * them. Strings start empty and ints at zero, so a field the parser never sets reads as "" or 0,
 * not null.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * Answer of the address book's QueryDeletedContacts (ResultCode, ResultMsg, NumRecord, SerialId).
 */
public class QueryDeletedContactsResponse implements DroidType {

	private int code;
	private String summary = "";
	private int delNumRecord;
	private String serialId = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getDelNumRecord() {
		return delNumRecord;
	}

	public void setDelNumRecord(int delNumRecord) {
		this.delNumRecord = delNumRecord;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

}
