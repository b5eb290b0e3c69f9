/*
 * Lists message ids with their flags and labels, either for a folder or, when type is 5, for a
 * label. buildNode sets fid, paging and filterFields and can add one required flag. parseData maps
 * the JSON array reply onto Mid objects with Gson.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.Mid;

public class ListNewMessageUidsControl extends BaseRequestControl {

	public ListNewMessageUidsControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return 1;
	}

	@Override
	public RequestBuilder.BodyNode buildNode(Object... params) {
		String fid = (String) params[0];
		// params[0] is fid as a String, params[1] the type as an Integer, and params[2] an
		// optional flag name.
		int type = (int) params[1];

		BodyNode rootNode = new BodyNode();
		rootNode.setTag("object");
		// With type 5, the fid field is sent as "0" and the given fid moves into the label array
		// below. For example, fid "12" with type 5 sends fid 0 and label [12].
		rootNode.addBodyNodes(new BodyNode("int", "name", "fid", type == 5 ? "0" : fid));
		rootNode.addBodyNodes(new BodyNode("int", "name", "start", "1"));
		// Asks for 20 entries starting at position 1.
		rootNode.addBodyNodes(new BodyNode("int", "name", "total", "20"));
		rootNode.addBodyNodes(new BodyNode("string", "name", "filterFields", "mid,flags,label"));
		rootNode.addBodyNodes(new BodyNode("string", "name", "order", "receiveDate"));
		rootNode.addBodyNodes(new BodyNode("int", "name", "isSearch", "1"));
		BodyNode flagNode = new BodyNode("object", "name", "flags", null);
		flagNode.addBodyNodes(new BodyNode("int", "name", "top", "0"));
		if (params.length > 2 && params[2] != null) {// only the mail with this flag set
			flagNode.addBodyNodes(new BodyNode("int", "name", (String) params[2], "1"));
		}
		rootNode.addBodyNodes(flagNode);
		if (type == 5) {// type 5: filter by label id instead of folder
			BodyNode arrayNode = new BodyNode("array", "name", "label", null);
			arrayNode.addBodyNodes(new BodyNode("int", null, null, fid));
			rootNode.addBodyNodes(arrayNode);
		}
		return rootNode;
	}

	@Override
	public Object parseData(String json) {
		Gson gson = new Gson();
		Mid[] mids = gson.fromJson(json, Mid[].class);
		return mids;
	}

	@Override
	public String errorMsg() {
		return "拉取邮件失败";
	}
}
