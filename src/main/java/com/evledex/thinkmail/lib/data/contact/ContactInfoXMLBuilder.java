/*
 * Builds the XML request body that asks for all of a user's address-book data, with the user
 * number as its only parameter.
 */
package com.evledex.thinkmail.lib.data.contact;

/**
 * Title: ContactInfoXMLBuilder<br/>
 * Description:构建获取用户全部通讯录数据（GetUserAddrJsonData）的请求报文<br/>
 */
public class ContactInfoXMLBuilder {

	/**
	 * @param userNumber 139邮箱的手机号（邮箱地址@139.com之前的部分），非139账号为空串
	 */
	public static String writeXml(String userNumber) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		strBuf.append("<GetUserAddrJsonData>");
		// A null number becomes an empty UserNumber element rather than the text "null".
		strBuf.append("<UserNumber>" + (userNumber == null ? "" : userNumber) + "</UserNumber>");
		strBuf.append("</GetUserAddrJsonData>");
		return strBuf.toString();
	}
}
