/*
 * Plain mutable holder with two String fields and one int, each with a getter and setter; the
 * no-argument constructor leaves them null and zero.
 */
package com.evledex.thinkmail.lib.data.contact;

/**
 * Title: ContactGroupInfoBean<br/>
 * Description:联系人群组<br/>
 */

public class ContactGroupInfoBean{
	private String gn;
	private int cn;
	private String gd;
	public ContactGroupInfoBean(){}
	public String getGn() {
		return gn;
	}
	public void setGn(String gn) {
		this.gn = gn;
	}
	public int getCn() {
		return cn;
	}
	public void setCn(int cn) {
		this.cn = cn;
	}
	public String getGd() {
		return gd;
	}
	public void setGd(String gd) {
		this.gd = gd;
	}
	
}
