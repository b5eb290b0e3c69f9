/*
 * Renames a folder: buildNode sends an object with the folder id, the new name and the fixed
 * values hideFlag 0 and type 1, and the response string is returned as is.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * 
 * 修改文件夹的名称
 *
 */
public class ModifyFolderInfoControl extends BaseRequestControl {

	public ModifyFolderInfoControl(Context _c, Account _account) {
		super(_c, _account);
	}

	@Override
	public String errorMsg() {
		return "修改文件夹名称失败";
	}

	@Override
	public String parseData(String data) {
		return data;
	}

	@Override
	public int requestMethod() {
		return 1;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode rootNode = new BodyNode();
		rootNode.setTag("object");
		// params[0] is the folder id and params[1] the new name; both go through String.valueOf,
		// so a null param is sent as the text null.
		BodyNode bodyNode = new BodyNode("int", "name", "fid",
				String.valueOf(params[0]));
		rootNode.addBodyNodes(bodyNode);
		BodyNode bodyNode1 = new BodyNode("int", "name", "hideFlag", "0");
		rootNode.addBodyNodes(bodyNode1);
		BodyNode bodyNode2 = new BodyNode("int", "name", "type", "1");
		rootNode.addBodyNodes(bodyNode2);
		BodyNode bodyNode3 = new BodyNode("string", "name", "name",
				String.valueOf(params[1]));
		rootNode.addBodyNodes(bodyNode3);
		return rootNode;
	}

}
