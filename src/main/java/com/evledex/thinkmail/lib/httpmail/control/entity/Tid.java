/*
 * Read-only holder for a reply's result code and summary text.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

/**
 * 发信、回复会议邀请等操作的应答（由Gson按JSON填充）：结果码和说明
 */
public class Tid {

	private String code;

	private String summary;

	public String getCode() {
		return code;
	}

	public String getSummary() {
		return summary;
	}
}
