/*
 * Fetches the folder list. buildNode sends a single int field named type, and parseData maps the
 * JSON array reply onto FolderInfo objects with Gson.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.entity.FolderInfo;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;

public class GetAllFolersControl extends BaseRequestControl {

	public GetAllFolersControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return 1;
	}

	@Override
	public RequestBuilder.BodyNode buildNode(Object... params) {
		// This is the only parameter read; for example, 2 becomes the text "2" in the type node.
		int type = (int) params[0];
		RequestBuilder.BodyNode rootNode = new RequestBuilder.BodyNode();
		rootNode.setTag("object");
		RequestBuilder.BodyNode node = new RequestBuilder.BodyNode("int", "name",
				"type", type + "");
		rootNode.addBodyNodes(node);
		return rootNode;
	}

	@Override
	public FolderInfo[] parseData(String json) {
		Gson gson = new Gson();
		// Malformed JSON makes Gson throw JsonSyntaxException rather than return an empty array.
		FolderInfo[] fis = gson.fromJson(json, FolderInfo[].class);
		return fis;
	}

	@Override
	public String errorMsg() {
		return "获取所有文件夹失败";
	}
}
