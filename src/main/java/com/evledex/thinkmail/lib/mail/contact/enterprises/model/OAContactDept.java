/*
 * Holds one department from the enterprise directory as a plain bean. Gson fills the
 * underscore-named fields by reflection, and other code reads the id, the name and the group
 * mailbox through the getters.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

/**
 * OA企业通讯录的部门（addr:listSmapDeptAndUser 返回的 deptList 的一项）。
 * 字段名与服务器 JSON 的键一致，Gson 直接填充。
 */
public class OAContactDept {
	private int corp_id;
	private String id;
	private String mail_group_id;
	private String name;
	private String number_id;
	private String parent_id;

	public OAContactDept() {
	}

	/**
	 * Gson writes corp_id directly, so this setter's name does not need to match the JSON key.
	 */
	public void setCorpId(int corpId) {
		this.corp_id = corpId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 部门群邮箱地址
	 */
	public String getMail_group_id() {
		return mail_group_id;
	}

	public void setMail_group_id(String mail_group_id) {
		this.mail_group_id = mail_group_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber_id(String number_id) {
		this.number_id = number_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
}
