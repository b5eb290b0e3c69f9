/*
 * Declares a single callback method that receives a session id and three more strings.
 */
package com.evledex.thinkmail.lib.httpmail.control;

public interface CalendarCallbackRelogin {

	public void reloginSidSussfullSetCalendar(String sessionId,String accountName,String keyName,String account);
	
}
