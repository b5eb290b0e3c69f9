/*
 * Gathers the two server base addresses, the login function name, and the response field names and
 * status code values for success and invalid session.
 */
package com.evledex.thinkmail.lib.helper.net;

public class HttpConstant {
	
	public static final String HTTP_S_HOST_DOMAIN = "https://mail.corp.example/s";
	public static final String HTTP_RM_HOST_DOMAIN = "https://mail.corp.example/RmWeb/mail";
	
	public static final String KEY_FUNC_USER_LOGIN = "user:login";

	public static final String KEY_CODE = "code";
	public static final String KEY_VAR = "var";

	public static final String KEY_CODE_SUCCESS = "S_OK";
	public static final String KEY_CODE_INVALID_SESSION = "FA_INVALID_SESSION";

}
