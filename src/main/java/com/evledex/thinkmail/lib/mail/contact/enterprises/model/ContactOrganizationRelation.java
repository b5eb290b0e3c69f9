/*
 * Plain value holder for an organization's name, description and contact count, with getters and
 * setters and no other behavior.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

public class ContactOrganizationRelation {
	private int   	cn;		// 联系人数量
	private String	od;		// 组织描述
	private String 	on;		// 组织名称
	
	public String getOn() {
		return on;
	}
	public void setOn(String on) {
		this.on = on;
	}
	public int getCn() {
		return cn;
	}
	public void setCn(int cn) {
		this.cn = cn;
	}
	public String getOd() {
		return od;
	}
	public void setOd(String od) {
		this.od = od;
	}
}
