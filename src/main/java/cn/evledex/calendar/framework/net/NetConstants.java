/*
 * Status strings for an entity's sentStatus field; the HTTP request code picks success, timeout,
 * authorization, network or server error from the response code or exception message.
 */
package cn.evledex.calendar.framework.net;

public interface NetConstants {
	/**
	 * 等待
	 */
	static final String SENT_STATUS_WAIT = "WAIT";
	/**
	 * 成功
	 */
	static final String SENT_STATUS_SUCCESS = "SUCCESS";
	/**
	 * 超时
	 */
	static final String SENT_STATUS_TIMEOUT = "TIMEOUT";
	/**
	 * 网络错误
	 */
	static final String SENT_STATUS_ERROR_NET = "ERROR_NET";
	/**
	 * 授权
	 */
	static final String SENT_STATUS_ERROR_AUTHORIZATION = "ERROR_AUTHORIZATION";
	/**
	 * 服务器错误
	 */
	static final String SENT_STATUS_ERROR_SERVER = "ERROR_SERVER";
}
