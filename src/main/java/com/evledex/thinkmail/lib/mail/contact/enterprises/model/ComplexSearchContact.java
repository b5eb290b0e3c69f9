/*
 * Is a read-only holder for one contact from the mixed search response. It has no setters, so
 * values come only from Gson's reflective filling. Keys missing from the JSON leave 0 or null.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

/**
 * suite:mix_search 返回的一个联系人，字段名与服务器 JSON 的键一致（Gson 填充）。
 * id 为所在部门id，type 为数据来源类型（同 ContactUserInfo.type）。
 */
public class ComplexSearchContact {
	private int id;
	private int type;
	/**
	 * The snake-case name must match the JSON key exactly, or Gson leaves the field null.
	 */
	private String first_name;
	private String email;
	private String mobile;
	private String position;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPosition() {
		return position;
	}
}
