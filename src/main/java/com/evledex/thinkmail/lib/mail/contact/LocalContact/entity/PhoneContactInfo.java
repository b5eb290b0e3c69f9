/*
 * Holds one system contact's id, name, phone map and email map, filled through setters. Both maps
 * stay null until set, so readers must check for null before use.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.entity;

import java.util.Map;

/**
 * 手机系统通讯录（ContactsContract）中的一个联系人：电话按类型、邮箱按数据行id保存。
 */
public class PhoneContactInfo {
	private int id;
	private String name;
	private Map<Integer, String> phones;
	private Map<Integer, String> emails;

	public PhoneContactInfo() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<Integer, String> getPhones() {
		return phones;
	}

	public void setPhones(Map<Integer, String> phones) {
		this.phones = phones;
	}

	public Map<Integer, String> getEmails() {
		return emails;
	}

	public void setEmails(Map<Integer, String> emails) {
		this.emails = emails;
	}
}
