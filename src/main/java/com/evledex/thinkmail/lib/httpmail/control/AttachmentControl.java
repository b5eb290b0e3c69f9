/*
 * Sends a GET with no body and converts the response's var text with Gson into a
 * LocalStore.HttpMimeMessage, which becomes the Result data. buildNode returns null, so params
 * must stay unset; addRequest then skips buildNode and sends a null body.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

public class AttachmentControl extends BaseRequestControl{

	public AttachmentControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Method.GET;
	}

	@Override
	public Object parseData(String json) {
		Gson gson = new Gson();
		LocalStore.HttpMimeMessage hmms = gson.fromJson(json, LocalStore.HttpMimeMessage.class);
		return hmms;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance.getString("msg_add_label_failed");
	}

	@Override
	public BodyNode buildNode(Object... params) {
		return null;
	}

}
