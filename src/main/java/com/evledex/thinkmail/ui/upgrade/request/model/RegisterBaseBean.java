/*
 * Abstract base for registration results, holding the outcome flag plus the error code and
 * description that subclasses such as Register2Bean inherit.
 */
package com.evledex.thinkmail.ui.upgrade.request.model;

/**
 * 注册结果的公共部分：是否成功、错误码和描述
 */
public abstract class RegisterBaseBean {
	/**
	 * Defaults to false, so a result whose flag was never set reads as a failure.
	 */
	private boolean success;
	private String errorCode;
	private String desc;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
