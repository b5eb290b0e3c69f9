/*
 * Posts a body of one string node named opType, taken from params[0], which must be a String.
 * Through the no-argument addRequest, a value of getAttrs gets the fixed attrs document instead.
 * parseData returns var wrapped as text, so 5 becomes {'var':5}.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request.Method;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

public class AttrsControl extends BaseRequestControl{

	public AttrsControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode rootNode = new BodyNode();
		rootNode.setTag("object");
		
		BodyNode node = new BodyNode("string", "name", "opType", (String)params[0]);
		rootNode.addBodyNodes(node);
		
		return rootNode;
	}

	@Override
	public Object parseData(String json) {
		return "{'var':" + json + "}";
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance.getString("operator_fail");
	}

}
