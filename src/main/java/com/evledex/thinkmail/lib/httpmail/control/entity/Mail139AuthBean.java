/*
 * Carries the parameters of a mobile-number verification request, each as a String. Every field
 * starts with a default, mostly an empty string, so getters return non-null values unless a setter
 * is given null. Setters store their argument without checking it.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

import java.io.Serializable;

/**
 * 139邮箱验证实体类
 */
public class Mail139AuthBean implements Serializable{

	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * field changes; changing it makes old serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 登陆号码
	 */
	private String mobileNumber = "";

	/**
	 * passid
	 */
	private String passid = "";

	/**
	 * 通行证返回的uid
	 */
	private String uid = "";

	/**
	 * 通行证的userid
	 */
	private String userId = "";

	/**
	 * Artifact
	 */
	private String artifact = "";

	/**
	 * 通行证返回的exParam
	 */
	private String exParam = "";

	/**
	 * 返回结果类型
	 */
	private String checkResultType = "1";

	/**
	 * 验证成功后跳转地址
	 */
	private String successfulUrl = "http://mail.10086.cn";

	/**
	 * 验证失败后跳转地址
	 */
	private String failedUrl = "http://mail.10086.cn";

	/**
	 * 渠道
	 */
	private String channel = "";

	/**
	 * 验证类型
	 */
	private String checkType = "";

	/**
	 * 是否需要登陆
	 */
	private String needLogin = "1";

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getExParam() {
		return exParam;
	}

	public void setExParam(String exParam) {
		this.exParam = exParam;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getArtifact() {
		return artifact;
	}

	public void setArtifact(String artifact) {
		this.artifact = artifact;
	}

	public String getPassid() {
		return passid;
	}

	public void setPassid(String passid) {
		this.passid = passid;
	}

	/**
	 * Returns "1" unless changed, as getNeedLogin does; both values are kept as text, not numbers.
	 */
	public String getCheckResultType() {
		return checkResultType;
	}

	public void setCheckResultType(String checkResultType) {
		this.checkResultType = checkResultType;
	}

	/**
	 * The success and failure addresses start out identical, so setting only one leaves the shared
	 * default in the other.
	 */
	public String getSuccessfulUrl() {
		return successfulUrl;
	}

	public void setSuccessfulUrl(String successfulUrl) {
		this.successfulUrl = successfulUrl;
	}

	public String getFailedUrl() {
		return failedUrl;
	}

	public void setFailedUrl(String failedUrl) {
		this.failedUrl = failedUrl;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public String getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(String needLogin) {
		this.needLogin = needLogin;
	}

}
