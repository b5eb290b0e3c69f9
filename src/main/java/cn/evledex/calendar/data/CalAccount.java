/*
 * Holds a calendar account's strings (account, token, sid, URLs, contact data and a filter) in
 * twelve fields, each starting as an empty string. Setters return this so calls chain, which is
 * how clear() resets everything in one expression. fromJson and toJson convert through Gson, which
 * uses the field names as JSON keys, so renaming a field changes the stored format and old JSON
 * stops filling it.
 */
package cn.evledex.calendar.data;

import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.StringUtil;

import com.google.gson.Gson;

public class CalAccount implements DroidType {

	private String account = "";
	private String token = "";
	private String sid = "";
	private String rmkey = "";
	private String description = "";
	private String calendarUrl = "";
	private String logoutUrl = "";

	private String phoneNumber = "";
	private String email = "";
	private String userAddrUrl = "";
	
	private String importMcloudUrl = "";
	/**
	 * The spelling fiflter is also the JSON key and the accessor name, so correcting it here alone
	 * would stop existing JSON from filling this field.
	 */
	private String fiflter = "";
	
	
	@Override
	public String toString() {
		return "CalAccount [account=" + account + ", token=" + token + ", sid="
				+ sid + ", rmkey=" + rmkey + ", description=" + description
				+ ", calendarUrl=" + calendarUrl + ", logoutUrl=" + logoutUrl
				+ ", phoneNumber=" + phoneNumber + ", email=" + email
				+ ", userAddrUrl=" + userAddrUrl + ", importMcloudUrl="
				+ importMcloudUrl + ", fiflter=" + fiflter + "]";
	}



	/**
	 * Null or empty text skips parsing and returns a new instance with every field empty.
	 * Otherwise Gson fills the keys present in the text, and any key that is missing keeps its
	 * empty-string default from the field initializer.
	 */
	public static CalAccount fromJson(String text) {
		CalAccount info = null;
		if (StringUtil.isNullOrEmpty(text)) {
			info = new CalAccount();
		} else {
			Gson gson = new Gson();
			info = gson.fromJson(text, CalAccount.class);
		}
		return info;
	}

	/**
	 * Serializes all twelve fields, token and sid included; the result is what fromJson reads
	 * back.
	 */
	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * Sets all twelve fields to empty and returns this same object, so the account is cleared in
	 * place and the caller can keep chaining.
	 */
	public CalAccount clear() {
		String empty = "";
		return setAccount(empty).setToken(empty).setSid(empty).setRmkey(empty)
				.setDescription(empty).setCalendarUrl(empty).setLogoutUrl(empty)
				.setPhoneNumber(empty).setEmail(empty).setUserAddrUrl(empty)
				.setImportMcloudUrl(empty).setFiflter(empty);
	}

	
	public String getAccount() {
		return account;
	}

	public CalAccount setAccount(String account) {
		this.account = account;
		return this;
	}

	public String getToken() {
		return token;
	}

	public CalAccount setToken(String token) {
		this.token = token;
		return this;
	}

	public String getSid() {
		return sid;
	}

	public CalAccount setSid(String sid) {
		this.sid = sid;
		return this;
	}

	public String getRmkey() {
		return rmkey;
	}

	public CalAccount setRmkey(String rmkey) {
		this.rmkey = rmkey;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public CalAccount setDescription(String description) {
		this.description = description;
		return this;
	}

	public String getCalendarUrl() {
		return calendarUrl;
	}

	public CalAccount setCalendarUrl(String calendarUrl) {
		this.calendarUrl = calendarUrl;
		return this;
	}

	public String getLogoutUrl() {
		return logoutUrl;
	}

	public CalAccount setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
		return this;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public CalAccount setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public CalAccount setEmail(String email) {
		this.email = email;
		return this;
	}

	public String getUserAddrUrl() {
		return userAddrUrl;
	}

	public CalAccount setUserAddrUrl(String userAddrUrl) {
		this.userAddrUrl = userAddrUrl;
		return this;
	}

	public String getImportMcloudUrl() {
		return importMcloudUrl;
	}

	public CalAccount setImportMcloudUrl(String importMcloudUrl) {
		this.importMcloudUrl = importMcloudUrl;
		return this;
	}

	public String getFiflter() {
		return fiflter;
	}

	public CalAccount setFiflter(String fiflter) {
		this.fiflter = fiflter;
		return this;
	}

}
