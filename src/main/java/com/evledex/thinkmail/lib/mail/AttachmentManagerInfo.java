/*
 * Holds one local message together with a mutable list of its attachment info records, which
 * callers fill through the add methods or replace wholesale with setInfos.
 */
package com.evledex.thinkmail.lib.mail;

import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.mail.store.LocalStore.AttachmentInfo;
import com.evledex.thinkmail.lib.mail.store.LocalStore.LocalMessage;

import java.util.ArrayList;
import java.util.List;

public class AttachmentManagerInfo {
	
	
	private LocalMessage mLocalMessage;
	private List<AttachmentInfo> mInfos;
	
	
	
	public AttachmentManagerInfo(LocalMessage message) {
		super();

		mLocalMessage = message;
		mInfos = new ArrayList<LocalStore.AttachmentInfo>();
		
	}
	
	/**
	 * Leaves the message and list null, so setInfos must run before either add method.
	 */
	public AttachmentManagerInfo() {
		super();
	}


	public LocalMessage getLocalMessage() {
		return mLocalMessage;
	}
	public void setLocalMessage(LocalMessage mLocalMessage) {
		this.mLocalMessage = mLocalMessage;
	}
	public List<AttachmentInfo> getInfos() {
		return mInfos;
	}
	/**
	 * Stores the caller's list itself, so later adds change that same list.
	 */
	public void setInfos(List<AttachmentInfo> mInfos) {
		this.mInfos = mInfos;
	}
	public void addAttachmentInfo(AttachmentInfo attachmentInfo) {
		mInfos.add(attachmentInfo);
	}
	public void addAttachmentInfo(List<AttachmentInfo> attachmentInfos) {
		mInfos.addAll(attachmentInfos);
	}
	
	

}
