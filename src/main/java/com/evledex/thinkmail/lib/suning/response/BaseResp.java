/*
 * Reply fields shared by all bill service responses: the result code and a summary text, read-only
 * after Gson fills them.
 */
package com.evledex.thinkmail.lib.suning.response;

/**
 * 账单服务应答的公共部分（由Gson填充）
 */
public class BaseResp {

	/**
	 * 结果码，成功为S_OK
	 */
	private String code;

	private String summary;

	public String getCode() {
		return code;
	}

	public String getSummary() {
		return summary;
	}
}
