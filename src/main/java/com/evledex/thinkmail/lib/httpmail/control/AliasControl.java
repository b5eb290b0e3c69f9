/*
 * Posts a body whose object root holds a single string node named opType, set from params[0],
 * which must be a String. The response var is not parsed: parseData returns it wrapped as text, so
 * var [1,2] becomes the string {'var':[1,2]}.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request.Method;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

public class AliasControl extends BaseRequestControl{

	public AliasControl(Context c, Account account) {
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
