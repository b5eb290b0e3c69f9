/*
 * Groups ContactUserInfo entries under one first character; equality and hashing use that
 * character alone, so a set or map of groups keeps one group per character.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import java.util.ArrayList;

public class ContactUserInfoFistChar {
	
	String firstChar ;
	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}
	
	ArrayList<ContactUserInfo> users ;
	
	/**
	 * The list is created on the first call, so users stays null for a group that never received
	 * an entry. Duplicate users are appended again.
	 */
	public void addUser(ContactUserInfo user){
		if(users==null){
			users = new ArrayList<ContactUserInfo>();
		}
		users.add(user);
	}
	@Override
	public boolean equals(Object o) {
		// A null or non-group argument, or a null firstChar on the other group, throws inside the
		// try and gives false.
		boolean result = false;
        try {
        	ContactUserInfoFistChar c = (ContactUserInfoFistChar) o;
			result =  c.firstChar.equals(this.firstChar);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return firstChar.hashCode();
	}

}
