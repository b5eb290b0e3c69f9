/*
 * Holds message statistics for a mail folder: total and unread sizes as long values, and message,
 * unread and attachment counts as ints. All default to 0, and setters store values without checks,
 * so nothing keeps the unread figures at or below their totals.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

/**
 * 邮箱文件夹下面的邮件数据统计
 * 
 * 
 */
public class Stats {
	private long unreadMessageSize;
	private long messageSize;
	private int unreadMessageCount;
	private int attachmentNum;
	private int messageCount;

	public long getUnreadMessageSize() {
		return unreadMessageSize;
	}

	public void setUnreadMessageSize(long unreadMessageSize) {
		this.unreadMessageSize = unreadMessageSize;
	}

	public long getMessageSize() {
		return messageSize;
	}

	public void setMessageSize(long messageSize) {
		this.messageSize = messageSize;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}
}
