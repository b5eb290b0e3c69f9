/*
 * Fetches a message's content: buildNode builds a request object from a folder id and message id
 * plus fixed display and filter options, and parseData maps the JSON reply onto
 * LocalStore.HttpMimeMessage with Gson. The mid given to buildNode is kept in a field and set on
 * the parsed message, so both calls must happen on the same instance in that order.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

/**
 * 获取邮件内容
 *
 */
public class MessageContentControl extends BaseRequestControl {

	private String mid;
	public MessageContentControl(Context _c, Account _account) {
		super(_c, _account);
	}

	@Override
	public int requestMethod() {
		return 1;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		// params[0] is the folder id and params[1] the message id; fid is sent under an int tag
		// even though it is passed as a string.
		String fid = (String) params[0];
		mid = (String) params[1];
		BodyNode rootNode = new BodyNode();
		rootNode.setTag("object");
		BodyNode node = new BodyNode("int", "name", "fid", fid);
		rootNode.addBodyNodes(node);
		BodyNode node1 = new BodyNode("string", "name", "mid", mid);
		rootNode.addBodyNodes(node1);
		BodyNode node2 = new BodyNode("string", "name", "mode","both");
		rootNode.addBodyNodes(node2);
		// The option values below are fixed: fileterScripts and filterFrames are sent as 1, while
		// the other filter options, supportTNEF and markRead are sent as 0.
		BodyNode node3 = new BodyNode("int", "name", "filterStylesheets","0");
		rootNode.addBodyNodes(node3);
		BodyNode node4 = new BodyNode("int", "name", "filterImages","0");
		rootNode.addBodyNodes(node4);
		BodyNode node5 = new BodyNode("int", "name", "filterLinks","0");
		rootNode.addBodyNodes(node5);
		BodyNode node6 = new BodyNode("int", "name", "supportTNEF","0");
		rootNode.addBodyNodes(node6);
		BodyNode node7 = new BodyNode("int", "name", "fileterScripts","1");
		rootNode.addBodyNodes(node7);
		BodyNode node8 = new BodyNode("int", "name", "filterFrames","1");
		rootNode.addBodyNodes(node8);
		BodyNode node9 = new BodyNode("int", "name", "markRead","0");
		rootNode.addBodyNodes(node9);
		BodyNode node10 = new BodyNode("string", "name", "encoding","utf-8");
		rootNode.addBodyNodes(node10);
		BodyNode node11 = new BodyNode("int", "name", "filterObjects","0");
		rootNode.addBodyNodes(node11);
		// Asks the server to return the subject, to and cc headers; each entry is a named string
		// node with no text.
		BodyNode returnHeaderNode=new BodyNode("array", "name", "returnHeaders",null);
		returnHeaderNode.addBodyNodes(new BodyNode("string", "name", "subject",null));
		returnHeaderNode.addBodyNodes(new BodyNode("string", "name", "to",null));
		returnHeaderNode.addBodyNodes(new BodyNode("string", "name", "cc",null));
		rootNode.addBodyNodes(returnHeaderNode);
		return rootNode;
	}

	@Override
	public Object parseData(String data) {
		LocalStore.HttpMimeMessage hmms = null;
		
		Gson gson = new Gson();
		// data must not be null because it is trimmed before parsing; Gson returns null for empty
		// input, and the mid step below is then skipped.
		hmms = gson.fromJson(data.trim(), LocalStore.HttpMimeMessage.class);
		// Sets the requested mid on the result; if buildNode was never called, mid is null and the
		// result keeps whatever Gson filled in.
		if (hmms != null && mid != null) {
            hmms.setMid(mid);
        }
		return hmms;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance
				.getString("msg_add_label_failed");
	}

}
