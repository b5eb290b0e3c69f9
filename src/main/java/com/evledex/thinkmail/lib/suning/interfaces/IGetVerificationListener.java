/*
 * Receives the verification reply's session cookie and raw image bytes, or an error code and
 * message.
 */
package com.evledex.thinkmail.lib.suning.interfaces;

/**
 * 验证码图片结果：会话cookie和图片数据
 */
public interface IGetVerificationListener {
	void onCallbackSuc(String cookie, byte[] buffer);

	void onCallbackFail(int errorCode, String msg);
}
