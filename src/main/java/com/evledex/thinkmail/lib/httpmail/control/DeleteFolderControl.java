/*
 * Asks the server to delete a folder. buildNode turns the folder id and type into a request body
 * tree, parseData reduces the reply to a success flag, and errorMsg supplies a failure text looked
 * up through ThinkMailSDKManager.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;

public class DeleteFolderControl extends BaseRequestControl {

	public DeleteFolderControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return 1;
	}

	@Override
	public RequestBuilder.BodyNode buildNode(Object... params) {
		// params[0] is the folder id and params[1] the type. The cast unboxes an Integer, so
		// passing a Long here throws ClassCastException.
		int type = (int) params[1];
		RequestBuilder.BodyNode rootNode = new RequestBuilder.BodyNode();
		rootNode.setTag("object");
		RequestBuilder.BodyNode node = new RequestBuilder.BodyNode("int", "name",
				"type", type + "");
		rootNode.addBodyNodes(node);
		String fid = String.valueOf(params[0]);
		RequestBuilder.BodyNode node1 = new RequestBuilder.BodyNode("int", "name",
				"fid", fid);
		rootNode.addBodyNodes(node1);
		RequestBuilder.BodyNode node2 = new RequestBuilder.BodyNode("int", "name",
				"moveToFid", fid);
		rootNode.addBodyNodes(node2);
		return rootNode;
	}

	@Override
	public Boolean parseData(String data) {
		// True only for the exact text [0]; surrounding whitespace or any other reply gives false.
		return data.equals("[0]");
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance
				.getString("remote_folder_delete_failed");
	}

}
