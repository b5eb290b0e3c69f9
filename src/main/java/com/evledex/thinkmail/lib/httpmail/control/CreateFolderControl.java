/*
 * Posts a create-folder body built from params[0] (the name, through String.valueOf) and params[1]
 * (an Integer color id). The returned var is parsed as an integer, and failure uses a fixed
 * message.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request.Method;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

public class CreateFolderControl extends BaseRequestControl {

	public CreateFolderControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		int colorid=(Integer) (params[1]);
		BodyNode rootNode = new BodyNode();
		rootNode.setTag("object");
		BodyNode node = new BodyNode("int", "name", "parentId", "0");
		rootNode.addBodyNodes(node);
		BodyNode node2 = new BodyNode("string", "name", "name", String.valueOf(params[0]));
		rootNode.addBodyNodes(node2);
		// Color id 255 selects type 3 with location 10001 and no folderColor. Any other id, such
		// as 4, gives type 5, folderColor 4 and location 30001. parentId 0 and folderPassFlag 0
		// are sent in both cases.
		if(255== colorid){
			BodyNode node3 = new BodyNode("int", "name", "type", "3");
			rootNode.addBodyNodes(node3);
			BodyNode location = new BodyNode("int", "name", "location","10001");
			rootNode.addBodyNodes(location);	
		}else{
			BodyNode node3 = new BodyNode("int", "name", "type", "5");
			rootNode.addBodyNodes(node3);
			BodyNode color = new BodyNode("int", "name", "folderColor", colorid+"");
			rootNode.addBodyNodes(color);
			BodyNode location = new BodyNode("int", "name", "location","30001");
			rootNode.addBodyNodes(location);
		}
		
		
		BodyNode node4 = new BodyNode("int", "name", "folderPassFlag", "0");
		rootNode.addBodyNodes(node4);
		return rootNode;
	}

	@Override
	public Object parseData(String var) {
		// var must be a decimal integer string, or parseInt throws NumberFormatException.
		return Integer.parseInt(var);
	}

	@Override
	public String errorMsg() {
		return "创建文件夹失败";
	}

}
