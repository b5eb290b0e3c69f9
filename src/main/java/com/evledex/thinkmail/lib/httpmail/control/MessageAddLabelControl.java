/*
 * Request control for adding a label to messages: it posts with method 1, hands the raw response
 * string back unchanged and reports failure with the localized msg_add_label_failed text.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * 
 * 为邮件添加标签
 *
 */
public class MessageAddLabelControl extends BaseRequestControl {

	public MessageAddLabelControl(Context _c, Account _account) {
		super(_c, _account);
	}

	@Override
	public int requestMethod() {
		// 1 is the value of Volley's Request.Method.POST.
		return 1;
	}

	@Override
	public Object parseData(String data) {
		return data;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance
				.getString("msg_add_label_failed");
	}

	@Override
	public BodyNode buildNode(Object... params) {
		return null;
	}
}
