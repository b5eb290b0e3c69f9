/*
 * Holds one directory person plus two client-side values, the department path and the selection
 * flag. Gson fills uid, name and email, and formatMailCantact turns the person into a recipient.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;

/**
 * OA企业通讯录的人员（addr:listSmapDeptAndUser 返回的 userList 的一项）。
 * deptTree 为界面上拼出的部门路径，checked 为选择模式下的选中状态。
 */
public class OAContactUser {
	private String uid;
	private String name;
	private String email;
	private String deptTree;
	private boolean checked;

	public OAContactUser() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDeptTree() {
		return deptTree;
	}

	public void setDeptTree(String deptTree) {
		this.deptTree = deptTree;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * 转为写信用的联系人（名称 + 邮箱地址）
	 */
	public MailContact formatMailCantact() {
		// Name and email are passed on unchanged, so a null from the JSON reaches the MailContact
		// as null.
		return new MailContact(name, email);
	}
}
