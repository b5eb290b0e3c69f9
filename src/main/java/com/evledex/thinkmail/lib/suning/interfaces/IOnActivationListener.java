/*
 * Receives the activation reply text on success, or an error code and message.
 */
package com.evledex.thinkmail.lib.suning.interfaces;

/**
 * 账单激活结果
 */
public interface IOnActivationListener {
	void onCallbackSuc(String result);

	void onCallbackFail(int errorCode, String msg);
}
