/*
 * Sets the star flag on a group of messages: buildNode produces an object with type starFlag,
 * value 1 and an ids array of message id strings, and the raw response is returned unchanged.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * 
 * 修改邮件的标星状态
 *
 */
public class MessageStarredStateControl extends BaseRequestControl {

	public MessageStarredStateControl(Context _c,Account _account){
		super(_c,_account);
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
				.getString("msg_starredstatus_failed");
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode rootNode = new BodyNode();
		rootNode.setTag("object");
		BodyNode node = new BodyNode("string", "name", "type", "starFlag");
		rootNode.addBodyNodes(node);
		// The value is always 1, so this control only sets the flag and takes no parameter to
		// clear it.
		BodyNode node1 = new BodyNode("int", "name", "value", "1");
		rootNode.addBodyNodes(node1);
		BodyNode node2 = new BodyNode("array", "name", "ids", null);
		rootNode.addBodyNodes(node2);
		
		// params[0] must be a String[]; the ids node is already attached to the root above, so the
		// children added here still appear in the body, and an empty array sends an empty ids
		// list.
		String[] ids = (String[]) params[0];
		int len = ids.length;
		for(int i = 0;i < len;i++){
			BodyNode idNode = new BodyNode();
        	idNode.setTag("string");
        	idNode.setText(ids[i]);
			node2.addBodyNodes(idNode);
		}
		
		
		return rootNode;
	}

}
