/*
 * Holds the mail account, phone number, mail password and activation code of a bill activation
 * request as plain fields with getters and setters. The first three start as null and code has no
 * initializer, so any field left unset reads as null.
 */
package com.evledex.thinkmail.lib.suning.request;

/**
 * 账单激活请求
 * 
 */
public class ActivationReq {
	
	/**
	 * 邮箱账户
	 */
	private String mailAccount = null;
	
	/**
	 * 手机号码
	 */
	private String phoneNum = null;
	
	/**
	 * 邮箱密码
	 */
	private String mailPwd = null;
	
	
	/**
	 * 激活码
	 */
	private String code;


	public String getMailAccount() {
		return mailAccount;
	}

	public void setMailAccount(String mailAccount) {
		this.mailAccount = mailAccount;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getMailPwd() {
		return mailPwd;
	}

	public void setMailPwd(String mailPwd) {
		this.mailPwd = mailPwd;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	
}
