/*
 * Holds one person from a directory search. It has no setters or constructor, so Gson sets the
 * fields directly, and each getter returns null when its key was absent.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

/**
 * addr:searchAddrUser 返回的一个人员，字段名与服务器 JSON 的键一致（Gson 填充）。
 */
public class OAContactSearchUser {
	private String name;
	private String email;
	private String deptName;
	private String deptFullName;

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getDeptFullName() {
		return deptFullName;
	}
}
