/*
 * A callback base whose three SID hooks do nothing by default. SSOGetSidManager calls startGetSid
 * first, then getSidSuccess or getSidFailed, so subclasses override only what they need.
 */
package com.evledex.thinkmail.lib.interfaces.sso;

import com.evledex.thinkmail.lib.interfaces.LoginListener;

/**
 *
 * 单点登录结果回调类（客户端调用单点登录后的回调方法）
 *
 *
 */
public class SSOLoginListener extends LoginListener {

	public SSOLoginListener() {

	}

	/**
	 * 开始获取关键信息回调
	 *
	 *
	 */
	public void startGetSid() {
	}

	/**
	 * 获取关键信息成功回调
	 *
	 * @param sidResponse
	 */
	public void getSidSuccess(SSOGetSidResponse sidResponse) {
	}

	/**
	 * 获取关键信息失败回调
	 *
	 */
	public void getSidFailed(Exception e) {
	}
}
