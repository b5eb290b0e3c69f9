/*
 * Holds message navigation state in static fields shared across the whole process: the current
 * message reference, the clicked index and two reference lists. The setters store the passed list
 * objects directly, so later changes to those lists are seen here.
 */
package com.evledex.thinkmail.ui;

import com.evledex.thinkmail.lib.MessageReference;

import java.util.ArrayList;

public class MessageListManager {

	public static MessageReference messageReference;
	
	public static int clickIndex;
	
	public static ArrayList<MessageReference> messageRefs = new ArrayList<MessageReference>();

	public static ArrayList<MessageReference> msgRefs = new ArrayList<MessageReference>();
	

	public static void setData(MessageReference msr, int clickIndex2) {
		messageReference = null;
		messageReference = msr;
		clickIndex = clickIndex2;
	}
	
	public static void setMsgRefsList(ArrayList<MessageReference> msrs){
		msgRefs = msrs;
	}
	
	public static ArrayList<MessageReference> getMsgRefsList(){
		return msgRefs;
	}

	public static void setMsgList(ArrayList<MessageReference> mgRsList) {
		messageRefs = mgRsList;
	}

	
	public static void setClickIndex(int index) {
		clickIndex = index;
	}

	public static ArrayList<MessageReference> getMsgList() {
		// When no list holds entries, the current reference is appended to the shared list itself.
		// That one-element list then persists for later calls.
		if (messageRefs.size() == 0) {
			messageRefs.add(messageReference);
		}
		return messageRefs;
	}

	public static int getClickIndex() {
		return clickIndex;
	}

	public static MessageReference getMsg() {
		return messageReference;
	}
}
