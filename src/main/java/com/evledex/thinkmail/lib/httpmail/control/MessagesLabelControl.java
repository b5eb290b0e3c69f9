/*
 * Adds, removes or clears labels on messages. buildNode maps an integer type to the operation name
 * and reads its params by type: for 3 the second param is the id list, and for the other types a
 * label id comes second and the id list third. The raw response is returned as is.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

import java.util.ArrayList;

/**
 * 
 * 为邮件增加、删除或清空标签
 *
 */
public class MessagesLabelControl extends BaseRequestControl {

	public MessagesLabelControl(Context _c, Account _account) {
		super(_c, _account);
	}

	@Override
	public int requestMethod() {
		return 1;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		// params[0] must be an Integer: 1 gives add, 2 gives delete and 3 gives empty.
		int type = (Integer) params[0];
		BodyNode rootNode = new BodyNode();
		rootNode.setTag("object");
		String strType = "";
		switch (type) {
		// 增加
		case 1:
			strType = "add";
			break;
		// 删除
		case 2:
			strType = "delete";
			break;
		// 清空
		case 3:
			strType = "empty";
			break;
		// Any other type leaves strType empty, so the body goes out with an empty type string and
		// uses the label-id layout below.
		default:
			break;
		}
		BodyNode node = new BodyNode("string", "name", "type", strType);
		rootNode.addBodyNodes(node);
		// 清空的话，没有labelid
		if (3 == type) {
			// For empty the body holds only type and ids; for example, params (3, [m1, m2]) give
			// type empty with ids m1 and m2, and params[1] must be an ArrayList of strings.
			BodyNode arrayNode = new BodyNode("array", "name", "ids", "");
			@SuppressWarnings("unchecked")
			ArrayList<String> mids = (ArrayList<String>) params[1];
			for (int i = 0; i < mids.size(); i++) {
				BodyNode node1 = new BodyNode();
				node1.setTag("string");
				node1.setText(mids.get(i));
				arrayNode.addBodyNodes(node1);
			}
			rootNode.addBodyNodes(arrayNode);
		} else {
			// params[1] is turned into text by string concatenation, so any type works; for
			// example, (1, 7, [m1]) sends type add, labelId 7 and ids [m1].
			BodyNode node1 = new BodyNode("int", "name", "labelId", "" + params[1]);
			rootNode.addBodyNodes(node1);
			BodyNode arrayNode = new BodyNode("array", "name", "ids", "");
			@SuppressWarnings("unchecked")
			ArrayList<String> mids = (ArrayList<String>) params[2];
			for (int i = 0; i < mids.size(); i++) {
				BodyNode node2 = new BodyNode();
				node2.setTag("string");
				node2.setText(mids.get(i));
				arrayNode.addBodyNodes(node2);
			}
			rootNode.addBodyNodes(arrayNode);
		}
		return rootNode;
	}

	@Override
	public Object parseData(String data) {
		return data;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance.getString("operator_fail");
	}
}
