/*
 * Fetches information for a set of messages: buildNode turns a set of message ids into an object
 * holding a mids array of string nodes, and parseData returns the response text as is.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

import java.util.HashSet;

/**
 * 
 * 获取邮件的相关信息
 *
 */
public class MessageAttachInfoControl extends BaseRequestControl {

	public MessageAttachInfoControl(Context _c, Account _account) {
		super(_c, _account);
	}

	@Override
	public int requestMethod() {
		return 1;
	}

	@Override
	public Object parseData(String data) {
		return data;
	}

	@Override
	public String errorMsg() {
		return "获取失败";
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode rootNode=new BodyNode();
		rootNode.setTag("object");
		
		BodyNode midsNode=new BodyNode();
		midsNode.setTag("array");
		midsNode.setAttributeName("name");
		midsNode.setAttributeValue("mids");
		// params[0] must be a HashSet of id strings or the cast fails; a HashSet has no fixed
		// order, so the order of the mids array can differ between calls with the same ids.
		HashSet<String> mids = (HashSet<String>) params[0];
		for (String mid : mids) {
			BodyNode midNode=new BodyNode();
			midNode.setTag("string");
			midNode.setText(mid);
			midsNode.addBodyNodes(midNode);
		}
		rootNode.addBodyNodes(midsNode);
		return rootNode;
	}
}
