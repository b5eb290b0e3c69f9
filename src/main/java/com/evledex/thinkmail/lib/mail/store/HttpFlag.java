/*
 * Holds a message's flags as plain int fields, each read and written only through its own getter
 * and setter. Nothing is checked or derived, so callers decide what each value means.
 */
package com.evledex.thinkmail.lib.mail.store;

/**
 * No constructor is declared, so every flag starts at 0 until a setter assigns it.
 */
public class HttpFlag {
    /**
     * The fields are ints rather than booleans, so they keep whatever number a caller stores, not
     * only 0 or 1.
     */
    private int attached;
	private int deleted;
    private int draft;
	private int encrypted;
	private int fixedtime;
	private int forwarded;
	private int popRead;
	private int read;
	private int recall;
	private int recallok;
	private int replied;
	private int signed;
	private int starFlag;
	private int successed;
	private int taskFlag;
private int taskStatus;
    private int top;

	/**
	 * popRead and read are separate fields: setting one leaves the other unchanged. The same holds
	 * for recall and recallok.
	 */
	public int getPopRead() {
		return popRead;
	}
	/**
	 * The setters have no side effects and touch only their own field, so they can be called in
	 * any order.
	 */
	public void setPopRead(int popRead) {
		this.popRead = popRead;
	}
	public int getRead() {
		return read;
	}
	public void setRead(int read) {
		this.read = read;
	}
	public int getAttached() {
		return attached;
	}
	public void setAttached(int attached) {
		this.attached = attached;
	}
	public int getFixedtime() {
		return fixedtime;
	}
	public void setFixedtime(int fixedtime) {
		this.fixedtime = fixedtime;
	}
	public int getSigned() {
		return signed;
	}
	public void setSigned(int signed) {
		this.signed = signed;
	}
	public int getEncrypted() {
		return encrypted;
	}
	public void setEncrypted(int encrypted) {
		this.encrypted = encrypted;
	}
	public int getReplied() {
		return replied;
	}
	public void setReplied(int replied) {
		this.replied = replied;
	}
	public int getForwarded() {
		return forwarded;
	}
	public void setForwarded(int forwarded) {
		this.forwarded = forwarded;
	}
	public int getTaskStatus() {
		return taskStatus;
	}
	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}
	public int getDraft() {
		return draft;
	}
	public void setDraft(int draft) {
		this.draft = draft;
	}
	public int getTop() {
		return top;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public int getRecall() {
		return recall;
	}
	public void setRecall(int recall) {
		this.recall = recall;
	}
	public int getSuccessed() {
		return successed;
	}
	public void setSuccessed(int successed) {
		this.successed = successed;
	}
	public int getRecallok() {
		return recallok;
	}
	public void setRecallok(int recallok) {
		this.recallok = recallok;
	}
	public int getDeleted() {
		return deleted;
	}
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	
	/**
	 * The starFlag and taskFlag accessors work exactly like the rest, and taskFlag is kept apart
	 * from taskStatus.
	 */
	public int getStarFlag() {
		return starFlag;
	}
	public void setStarFlag(int starFlag) {
		this.starFlag = starFlag;
	}
	public int getTaskFlag() {
		return taskFlag;
	}
	public void setTaskFlag(int taskFlag) {
		this.taskFlag = taskFlag;
	}
}
