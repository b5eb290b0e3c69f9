/*
 * Holds fixed endpoint addresses for SDK login, mail authentication and middleware login, plus the
 * address of a service agreement page.
 */
package com.evledex.thinkmail.lib.helper.net;

public class UMCUrlUtils {
	
	public static final String account139_get_rmk_url = "https://mail.10086.cn/s?func=login:sdkLogin";
	public static final String accoutn139_requent_rmk_url = "https://mail.10086.cn/s?func=login:getMailAuthentication";
	public static final String middleware_login_url = "https://mail.10086.cn/login/inlogin.action";

	//中国移动服务协议 
	public static final String mobile_service_agreement = "https://www.cmpassport.com/umc/reg/serviceitem/";

}
