/*
 * Base callback shared by request listeners; GetRegisterMailNameRequest calls it on
 * FA_INVALID_SESSION.
 */
package com.evledex.thinkmail.lib.httpmail.request;

/**
 * Http请求中常用的事件接口
 */
public interface HttpRequestListener {
	public void onSessionValid();
}
