/*
 * Plain holder for the two alias strings of a login reply, with a getter and a setter for each.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

/**
 * 登录应答中的别名：别名地址和飞信别名
 */
public class LoginReturnAliases {

	private String aliasName;
	private String aliasFetion;

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getAliasFetion() {
		return aliasFetion;
	}

	public void setAliasFetion(String aliasFetion) {
		this.aliasFetion = aliasFetion;
	}
}
