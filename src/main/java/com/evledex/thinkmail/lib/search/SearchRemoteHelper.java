/*
 * Holds search state as string flags for sender, receiver, subject, text, unread and attach, plus
 * the paging fields lastTime and fisish_tag. changeStatsByUIClickIndex selects at most one of the
 * four text fields and resets paging. rebuildStats copies the unread and attach flags from the
 * first two data items and joins everything into an underscore-separated key.
 */
package com.evledex.thinkmail.lib.search;

import java.util.List;

public class SearchRemoteHelper {

	private String sender = "false";

	private String receiver = "false";

	private String subject = "false";

	private String text = "false";

	private String unread = "false";

	private String attach = "false";
	
	private long lastTime = 0;
	
	/**
	 * Starts true and is set back to true by reset.
	 */
	private boolean fisish_tag = true;

	// 是否改变加载内容标志位
	private boolean changeTag = true;

	// 是否点击了删除操作
	private boolean deleteTag = true;

	public boolean isFisish_tag() {
		return fisish_tag;
	}

	public void setFisish_tag(boolean fisish_tag) {
		this.fisish_tag = fisish_tag;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	/**
	 * mdatas needs at least two items: item 0 drives unread and item 1 drives attach. Example:
	 * "acc", sender selected, only item 1 selected gives "acc_true_false_false_false_false_true".
	 */
	public String rebuildStats(String accountUuid, List<DataItem> mdatas) {
		if (mdatas.get(0).select)
			this.setUnread("true");
		else
			this.setUnread("false");
		if (mdatas.get(1).select)
			this.setAttach("true");
		else
			this.setAttach("false");
		return accountUuid + "_" + sender + "_" + receiver + "_" + subject
				+ "_" + text + "_" + unread + "_" + attach;
	}

	public void changeStatsByUIClickIndex(int index) {
		// Index 0 clears all four fields and indexes 1 to 4 select exactly one. Any other index
		// changes nothing, and reset is not called.
		switch (index) {
		case 0:
			sender = "false";
			receiver = "false";
			subject = "false";
			text = "false";
			reset();
			break;
		case 1:
			sender = "true";
			receiver = "false";
			subject = "false";
			text = "false";
			reset();
			break;
		case 2:
			sender = "false";
			receiver = "true";
			subject = "false";
			text = "false";
			reset();
			break;
		case 3:
			sender = "false";
			receiver = "false";
			subject = "true";
			text = "false";
			reset();
			break;
		case 4:
			sender = "false";
			receiver = "false";
			subject = "false";
			text = "true";
			reset();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Leaves changeTag and deleteTag untouched.
	 */
	public void reset(){
		lastTime = 0;
		fisish_tag = true;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public boolean isChangeTag() {
		return changeTag;
	}

	public void setChangeTag(boolean changeTag) {
		this.changeTag = changeTag;
	}

	public boolean isDeleteTag() {
		return deleteTag;
	}

	public void setDeleteTag(boolean deleteTag) {
		this.deleteTag = deleteTag;
	}

}
