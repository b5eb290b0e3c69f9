/*
 * Moves messages to another folder by posting an object with newFid and an ids array; the response
 * string is passed back unchanged, and failures use the localized message_move_failed text.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 *
 * 移动邮件至指定目录
 *
 */
public class MoveMessageControl extends BaseRequestControl {

	public MoveMessageControl(Context _c, Account _account) {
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
		return ThinkMailSDKManager.instance
				.getString("message_move_failed");
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode rootNode = new BodyNode();
		rootNode.setTag("object");
		// params[0] is the target folder id and may be of any type, because String.valueOf turns
		// it into text.
		BodyNode node = new BodyNode("int", "name", "newFid", String.valueOf(params[0]));
		rootNode.addBodyNodes(node);
		BodyNode node1 = new BodyNode("array", "name", "ids", null);
		rootNode.addBodyNodes(node1);

		// params[1] must be a String[]; each id becomes a string child of the ids node, which is
		// already attached to the root, and an empty array sends an empty list.
		String[] ids = (String[]) params[1];
		int len = ids.length;
		for(int i = 0;i < len;i++){
			BodyNode idNode = new BodyNode();
        	idNode.setTag("string");
        	idNode.setText(ids[i]);
			node1.addBodyNodes(idNode);
		}
		return rootNode;
	}
}
