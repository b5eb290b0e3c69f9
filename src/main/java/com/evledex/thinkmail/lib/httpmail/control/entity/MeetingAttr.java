/*
 * Holds meeting details carried with a mail: start and end as long values, a location, a
 * participant status code, a meeting uid and an add-to-calendar flag. The first four fields are
 * protected, so subclasses and same-package classes can use them directly, and setters do not
 * check that the end follows the start.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

/**
 * [会议附件信息] <br/>
 */
public class MeetingAttr {
	/** 会议信息 */
	protected long meetingStart;

	protected long meetingEnd;

	protected String location;

	/** 参会人标识 **/
	protected int partStat;
	
	/**会议uid */
	private String uid;
	
	/**是否添加日历*/
	private int addCalendar=0;


	public MeetingAttr() {
	}

	public long getMeetingStart() {
		return meetingStart;
	}

	public void setMeetingStart(long meetingStart) {
		this.meetingStart = meetingStart;
	}

	public long getMeetingEnd() {
		return meetingEnd;
	}

	public void setMeetingEnd(long meetingEnd) {
		this.meetingEnd = meetingEnd;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getPartStat() {
		return partStat;
	}

	public void setPartStat(int partStat) {
		this.partStat = partStat;
	}

	/**
	 * 将对象转换为字符串
	 * 
	 * @return toString()的结果
	 */
	public String toJsonString() {
		// Delegates to toString, which this class does not override, so unless a subclass does,
		// the result is Object's class-name-and-hash text with no field values.
		return this.toString();
	}

	
	/**
	 * 设置会议uid
	 * @param uid
	 */
	public void setUid(String uid) {
		this.uid=uid;
	}
	
	/**
	 * 获取uid
	 * @return
	 */
	public String getUid(){
		return uid;
	}

	/**
	 * 获取是否添加日历
	 * @return
	 */
	public int getAddCalendar() {
		return addCalendar;
	}

	/**
	 * 设置是否添加到日历
	 * @param addCalendar
	 */
	public void setAddCalendar(int addCalendar) {
		this.addCalendar = addCalendar;
	}
	
}
