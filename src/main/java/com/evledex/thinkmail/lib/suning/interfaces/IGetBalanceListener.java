/*
 * Receives a bill query's reply text on success, or an error code and message.
 */
package com.evledex.thinkmail.lib.suning.interfaces;

/**
 * 账单查询结果
 */
public interface IGetBalanceListener {
	void onCallbackSuc(String response);

	void onCallbackFail(int errorCode, String msg);
}
