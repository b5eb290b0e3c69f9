/*
 * Collects the parameters of a login request as strings: fixed client defaults, credentials,
 * auto-login keys and verification fields. Getters return the stored values, except getTimeToken,
 * which builds a fresh timestamp on every call.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MiddleWareBean {
	
	
	/**
	 * clientId, _lv, version and loginType start with fixed string defaults, while loginName and
	 * loginPassword have none and stay null until set.
	 */
	private String clientId="1004";
	private String timeToken;
	private String _lv="0.1";
	private String version="4";
	private String loginType="0";
	private String loginName;
	private String loginPassword;
	/**
	 * These key and verification fields default to empty strings, so their getters return non-null
	 * unless a setter passes null.
	 */
	private String createAutoLoginSecretKey="";
	private String autoSecretKey="";
	private String sid="";
	private String rmkey="";
	private String verifyCode="";
	private String verifyAgentId="";
	
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	/**
	 * Ignores the timeToken field and formats the current clock through getSystemTimeToken, so
	 * calls a second apart return different values and setTimeToken has no effect here.
	 */
	public String getTimeToken() {
		return getSystemTimeToken();
	}
	public void setTimeToken(String timeToken) {
		this.timeToken = timeToken;
	}
	public String get_lv() {
		return _lv;
	}
	public void set_lv(String _lv) {
		this._lv = _lv;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getLoginType() {
		return loginType;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getLoginPassword() {
		return loginPassword;
	}
	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}
	public String getCreateAutoLoginSecretKey() {
		return createAutoLoginSecretKey;
	}
	public void setCreateAutoLoginSecretKey(String createAutoLoginSecretKey) {
		this.createAutoLoginSecretKey = createAutoLoginSecretKey;
	}
	public String getAutoSecretKey() {
		return autoSecretKey;
	}
	public void setAutoSecretKey(String autoSecretKey) {
		this.autoSecretKey = autoSecretKey;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getRmkey() {
		return rmkey;
	}
	public void setRmkey(String rmkey) {
		this.rmkey = rmkey;
	}
	public String getVerifyCode() {
		return verifyCode;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	public String getVerifyAgentId() {
		return verifyAgentId;
	}
	public void setVerifyAgentId(String verifyAgentId) {
		this.verifyAgentId = verifyAgentId;
	}

	private static String getSystemTimeToken(){
		// A new formatter is built on each call, which avoids sharing a SimpleDateFormat (not
		// thread-safe) across threads; it uses the default time zone.
		SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
		
		// The pattern gives 14 digits, four for the year and then two each for month, day, 24-hour
		// hour, minute and second, so a time of 14:05:09 ends the string with 140509.
		return df.format(new Date());
	}
	
	

}
