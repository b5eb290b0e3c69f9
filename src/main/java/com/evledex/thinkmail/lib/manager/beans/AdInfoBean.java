/*
 * Mutable holder for one activity's bubble settings, entrance flag, icon strings and subject.
 * AdInfoGetControl fills it with a default Gson, which matches JSON keys to these field names, so
 * renaming a field stops that key from being read.
 */
package com.evledex.thinkmail.lib.manager.beans;

public class AdInfoBean {

	/**
	 * Gson does not require these fields to be in the JSON: a missing int key leaves 0, and a
	 * missing string key leaves null.
	 */
	private int activityId;
	/**
	 * bubbleDuration : 气泡时长
	 */

	private int bubbleDuration;
	/**
	 * activityStatus :活动状态
	 */

	private int activityStatus;

	/**
	 * bubbleArea : 气泡显示渠道
	 */

	private int bubbleArea;

	/**
	 * Stored and returned as the raw int from the response; nothing in this class reads or checks
	 * it.
	 */
	private int bubbleFlag;

	/**
	 * bubbleShowTimes:气泡频次，显示次数
	 */
	private int bubbleShowTimes;

	/**
	 * bubbleTurnsSec : 气泡轮播
	 */

	private int bubbleTurnsSec;

	/**
	 * entranceFlag : 活动入口角标
	 */

	private int entranceFlag;

	/**
	 * Kept apart from picIconUrl; both are plain strings copied from the response with no checks.
	 */
	private String picIcon;

	private String picIconUrl;

	private String subject;

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public int getActivityStatus() {
		return activityStatus;
	}

	public void setActivityStatus(int activityStatus) {
		this.activityStatus = activityStatus;
	}

	public int getBubbleArea() {
		return bubbleArea;
	}

	public void setBubbleArea(int bubbleArea) {
		this.bubbleArea = bubbleArea;
	}

	public int getBubbleDuration() {
		return bubbleDuration;
	}

	public void setBubbleDuration(int bubbleDuration) {
		this.bubbleDuration = bubbleDuration;
	}

	public int getBubbleFlag() {
		return bubbleFlag;
	}

	public void setBubbleFlag(int bubbleFlag) {
		this.bubbleFlag = bubbleFlag;
	}

	public int getBubbleShowTimes() {
		return bubbleShowTimes;
	}

	public void setBubbleShowTimes(int bubbleShowTimes) {
		this.bubbleShowTimes = bubbleShowTimes;
	}

	public int getBubbleTurnsSec() {
		return bubbleTurnsSec;
	}

	public void setBubbleTurnsSec(int bubbleTurnsSec) {
		this.bubbleTurnsSec = bubbleTurnsSec;
	}

	public int getEntranceFlag() {
		return entranceFlag;
	}

	public void setEntranceFlag(int entranceFlag) {
		this.entranceFlag = entranceFlag;
	}

	public String getPicIcon() {
		return picIcon;
	}

	public void setPicIcon(String picIcon) {
		this.picIcon = picIcon;
	}

	public String getPicIconUrl() {
		return picIconUrl;
	}

	public void setPicIconUrl(String picIconUrl) {
		this.picIconUrl = picIconUrl;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
