/*
 * Requests a saved draft by its mid and turns the JSON reply into a ComposeMessageInfo. buildNode
 * must run before parseData, because it stores the mid in a field that parseData later copies onto
 * the parsed result.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.entity.ComposeMessageInfo;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;

public class RestoreDraftControl extends BaseRequestControl{

	private String mid;
	public RestoreDraftControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		// POST
		return 1;
	}

	@Override
	public RequestBuilder.BodyNode buildNode(Object... params) {
		
		mid = (String) params[0];
		RequestBuilder.BodyNode rootNode = new RequestBuilder.BodyNode();
		//设置根节点的tag
		rootNode.setTag("object");
		
		RequestBuilder.BodyNode node = new RequestBuilder.BodyNode("string", "name", "mid", mid);
		rootNode.addBodyNodes(node);
		
		return rootNode;
	}

	@Override
	public Object parseData(String json) {
		Gson gson = new Gson();
		ComposeMessageInfo cmif = gson.fromJson(json.trim(),ComposeMessageInfo.class);
		// The mid is copied only when Gson produced an object and buildNode has already stored a
		// mid. Blank input makes Gson return null, and that null is passed back unchanged.
		if (cmif != null && mid != null) {
			cmif.setMid(mid);
		}
		return cmif;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance.getString("restore_draft_fail");
	}

}
