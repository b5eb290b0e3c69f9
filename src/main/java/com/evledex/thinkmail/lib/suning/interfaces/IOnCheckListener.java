/*
 * Receives the phone-check reply text on success, or an error code and message.
 */
package com.evledex.thinkmail.lib.suning.interfaces;

/**
 * 手机号校验结果
 */
public interface IOnCheckListener {
	void onCallbackSuc(String result);

	void onCallbackFail(int errorCode, String msg);
}
