/*
 * Adds three string fields, passId, flag and exParam, to what RegisterBaseBean holds. Each field
 * has a plain getter and setter, with no validation or defaults.
 */
package com.evledex.thinkmail.ui.upgrade.request.model;

public class RegisterUserInfoBean extends RegisterBaseBean {
	private String passId;
	private String flag;
	private String exParam;

	public String getPassId() {
		return passId;
	}

	public void setPassId(String passId) {
		this.passId = passId;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getExParam() {
		return exParam;
	}

	public void setExParam(String exParam) {
		this.exParam = exParam;
	}

}
