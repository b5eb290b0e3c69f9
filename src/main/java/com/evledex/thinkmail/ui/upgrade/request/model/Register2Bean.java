/*
 * Plain data holder that extends RegisterBaseBean with two string fields; both stay null until
 * their setters run, so read the success flag before trusting them.
 */
package com.evledex.thinkmail.ui.upgrade.request.model;

/**
 * 统一认证注册接口的返回：在公共结果之外带回通行证号passId和扩展参数exParam
 */
public class Register2Bean extends RegisterBaseBean {
	private String passId;
	private String exParam;

	public String getPassId() {
		return passId;
	}

	public void setPassId(String passId) {
		this.passId = passId;
	}

	public String getExParam() {
		return exParam;
	}

	public void setExParam(String exParam) {
		this.exParam = exParam;
	}
}
