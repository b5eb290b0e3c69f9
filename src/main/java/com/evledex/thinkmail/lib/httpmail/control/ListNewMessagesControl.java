/*
 * Fetches the newest messages of a fixed folder. buildNode ignores params and sends order
 * receiveDate, desc 1, sessionEnable 1, fid 1, start 1 and total 2. parseData maps the JSON array
 * reply onto HttpMimeMessage objects with Gson.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;

public class ListNewMessagesControl extends BaseRequestControl {

	public ListNewMessagesControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return 1;
	}

	@Override
	public RequestBuilder.BodyNode buildNode(Object... params) {
		// No parameter is read, so every call produces the same body whatever the caller passes.
		String order = "receiveDate";
		BodyNode rootBody = new BodyNode();
		rootBody.setTag("object");
		rootBody.addBodyNodes(new BodyNode("string", "name", "order", order + ""));
		rootBody.addBodyNodes(new BodyNode("int", "name", "desc", 1 + ""));
		rootBody.addBodyNodes(new BodyNode("int", "name", "sessionEnable", 1 + ""));
		rootBody.addBodyNodes(new BodyNode("int", "name", "fid", "1"));
		rootBody.addBodyNodes(new BodyNode("int", "name", "start", "1"));
		rootBody.addBodyNodes(new BodyNode("int", "name", "total", "2"));
		return rootBody;
	}

	@Override
	public Object parseData(String json) {
		Gson gson = new Gson();
		// Malformed JSON throws JsonSyntaxException, and [] yields an empty array.
		HttpMimeMessage[] hmms = gson.fromJson(json, HttpMimeMessage[].class);
		return hmms;
	}

	@Override
	public String errorMsg() {
		return "拉取邮件失败";
	}
}
