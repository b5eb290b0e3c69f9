/*
 * Posts a body whose object root holds an ids array with one string element per message uid, in
 * list order. The response's var text is returned unchanged as the Result data.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request.Method;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.Message;

import java.util.List;

public class DelMessageControl extends BaseRequestControl{

	public DelMessageControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Method.POST;
	}

	@Override
	public Object parseData(String result) {
		return result;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance.getString("del_msg_failed");
	}

	@Override
	public BodyNode buildNode(Object... params) {
		// params[0] must be a List of Message. An empty list still sends an ids array, just with
		// no elements.
		List<Message> messages = (List<Message>)(params[0]);
		
		BodyNode rootNode = new BodyNode();
		rootNode.setTag("object");
		
		BodyNode arrayNode = new BodyNode("array", "name", "ids", "");
		
		int len = messages.size();
		for (int i = 0; i < len; ++i) {
			BodyNode node = new BodyNode();
			node.setTag("string");
			node.setText(messages.get(i).getUid());
			arrayNode.addBodyNodes(node);
		}
		
		rootNode.addBodyNodes(arrayNode);
		return rootNode;
	}

}
