/*
 * Produces the XML bodies for the login and search calls on top of DomXmlBuilder, each as an
 * object root holding named int and string children. Login takes the user id from the account's
 * email and the password by the rule in getPassword. Search is built entirely from literal values
 * and takes no input.
 */
package com.evledex.thinkmail.lib.helper.net;

import com.evledex.thinkmail.lib.Account;

import org.w3c.dom.Element;

public class HttpXmlBuilder {
	
	public static String buildLoginXml(Account account){
		DomXmlBuilder builder = new DomXmlBuilder();
		builder.buildRootElement();
		builder.addStringElement("userId", account.getEmail());
		String password = "";
		password = getPassword(account);
		try {
			builder.addStringElement("password", password);
			builder.addStringElement("authType", "0");
		} catch (Exception e) {
			e.printStackTrace();
			builder.addStringElement("password", password);
			builder.addStringElement("authType", "0");
		}
		builder.addStringElement("passType", "0");
		// Empty text is still set, because only null text is skipped, so attrs is serialized as an
		// element with empty content.
		builder.addStringElement("attrs", "");
		String xmlString = builder.buildXmlString();
		return xmlString;
	}

	/**
	 * Store URIs beginning with pop or imap, in any case, use the account's own password. Any
	 * other URI is split on :::: and its third piece is taken, so a::::b::::p yields p. A URI with
	 * fewer than three pieces throws ArrayIndexOutOfBoundsException.
	 */
	private static String getPassword(Account account) {
		String password;
		String storeUriString = account.getStoreUri().toLowerCase();
		if(storeUriString.startsWith("pop")||storeUriString.startsWith("imap")){
			password = account.getPassword();
		}else{
			String[] splits = account.getStoreUri().split("::::");
			password = splits[2];
		}
		return password;
	}
	
	public static String buildSerachXml(){
		DomXmlBuilder builder = new DomXmlBuilder();
		builder.buildRootElement();
		builder.addIntElement("fid", "1");
		builder.addIntElement("start", "1");
		builder.addIntElement("total", "20");
		builder.addIntElement("limit", "1000");
		builder.addIntElement("billType", "10");
		builder.addIntElement("isFullSearch", "0");
		builder.addStringElement("filterFields", "receivedDate");
		builder.addStringElement("folderPass", "123");
		builder.addStringElement("order", "receivedDate");
		builder.addIntElement("desc", "1");
		builder.addIntElement("secondOrder", "1");
		builder.addStringElement("secondOrderField", "receivedDate");
		builder.addIntElement("isSearch", "0");
		builder.addStringElement("operator", "and");
		builder.addIntElement("recursive", "0");
		builder.addIntElement("hightLight", "0");
		builder.addIntElement("ignoreCase", "1");
		// This overload attaches the array, with its name attribute, to the root; the array then
		// serves as the parent for the condition objects below.
		Element arrayElement = builder.addElement("array", "name", "condictions", null);
		
		// Each condition is an unnamed object, since a null name attribute is skipped, holding
		// field, operator and value strings.
		Element objectElement = builder.addObjectElement(null, null, arrayElement);
		builder.addStringElement("field", "content", objectElement);
		builder.addStringElement("operator", "contains", objectElement);
		builder.addStringElement("value", "test", objectElement);
		
		objectElement = builder.addObjectElement(null, null, arrayElement);
		builder.addStringElement("field", "attachName", objectElement);
		builder.addStringElement("operator", "contains", objectElement);
		builder.addStringElement("value", "name", objectElement);
		
		objectElement = builder.addObjectElement(null, null, arrayElement);
		builder.addStringElement("field", "subject", objectElement);
		builder.addStringElement("operator", "contains", objectElement);
		builder.addStringElement("value", "test", objectElement);
		
		// This condition has no operator element, only field and value.
		objectElement = builder.addObjectElement(null, null, arrayElement);
		builder.addStringElement("field", "priority", objectElement);
		builder.addStringElement("value", "3", objectElement);
		
		objectElement = builder.addObjectElement(null, null, arrayElement);
		builder.addStringElement("field", "sentDate", objectElement);
		builder.addStringElement("operator", ">=", objectElement);
		builder.addStringElement("value", "324144324", objectElement);
		
		// flags and approachSearch are named objects attached to the root, with statType added
		// between them at root level.
		objectElement = builder.addObjectElement("flags", null);
		builder.addIntElement("read", "1", objectElement);
		builder.addIntElement("attached", "1", objectElement);
		builder.addIntElement("startFlag", "1", objectElement);
		builder.addIntElement("billFlag", "1", objectElement);
		builder.addIntElement("subscriptionFlag", "1", objectElement);
		
		builder.addIntElement("statType", "1");
		
		objectElement = builder.addObjectElement("approachSearch", null);
		builder.addIntElement("read", "1", objectElement);
		builder.addIntElement("attached", "1", objectElement);
		builder.addIntElement("during", "133999999", objectElement);
		builder.addIntElement("fid", "1", objectElement);
		builder.addStringElement("from", "sender@mail.example", objectElement);
		
		
		// As in buildLoginXml, escapes are kept, so ">=" is sent as "&gt;=".
		String xmlStirng = builder.buildXmlString();
		
		return xmlStirng;
	}

}
