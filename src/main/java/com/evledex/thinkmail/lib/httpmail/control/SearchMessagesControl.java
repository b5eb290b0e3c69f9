/*
 * Builds the request body for a mail search as a tree of RequestBuilder.BodyNode objects, and
 * turns the JSON reply into an array of LocalStore.HttpMimeMessage. buildNode splits the
 * underscore-joined queryString into a keyword and six flags. It then adds fixed paging and sort
 * nodes under an "object" root, followed by an isFullSearch flag and a "condictions" array of
 * field/operator/value objects. An optional receiveDate bound goes into that array, and an
 * optional "flags" object follows it. parseData decodes the reply with Gson, and errorMsg supplies
 * a fixed failure text.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

/**
 * buildNode reads queryString as a field this class does not declare; the constructor only hands
 * the string to the superclass.
 */
public class SearchMessagesControl extends BaseRequestControl{
	/**
	 * 
	 * @param c
	 * @param account
	 * @param queryString  此参数由 1 查询关键字  2 是否过滤发件人(true or false)  3 是否过滤收件人(true or false) 4 是否过滤主题(true or false)
	 * 5 是否全文检索(true or false)   6 是否过滤未读邮件(true or false)  7 是否过滤带附件邮件(true or false)  组成。以下划线连接 
	 */
	public SearchMessagesControl(Context c,Account account,String queryString) {
		// The query string is not checked here, so a malformed value fails only later, when
		// buildNode splits it.
		super(c, account,queryString);
	}

	@Override
	public int requestMethod() {
		// POST
		return 1;
	}
    /**
     * 构建搜索请求体：params[1] 为接收时间上限（0 表示不限）
     */
	@Override
	public RequestBuilder.BodyNode buildNode(Object... params) {
		// params[1] must be a Long. A null value throws NullPointerException when it is unboxed
		// for the "!= 0" check below. params[0] is not read here.
		Long starttime = (Long)params[1];
		// Expects seven "_"-separated parts, e.g. "foo_true_false_false_false_true_false" gives
		// keyword "foo", filter on sender, unread filter on. The last six parts are the flags and
		// everything before them is the keyword, which may contain "_". Fewer than six parts throws.
		String[] str = queryString.split("_", -1);
		// n is the number of extra parts beyond seven. For example,
		// "a_b_true_false_false_false_false_true" splits into 8 parts, giving n = 1. The keyword
		// is then parts 0..1 joined back as "a_b", and the flags sit at indices 2..7.
		int n = str.length - 7;
		// copyOfRange excludes its end index n + 1. With exactly six parts, n is -1, so the
		// keyword is empty and all six parts are read as flags. With five parts the end index is
		// -1, so copyOfRange throws.
		String queryStr = TextUtils.join("_", Arrays.copyOfRange(str, 0, n + 1));//查询关键字
		String sender = str[n + 1];//是否过滤发件人
		String receiver = str[n + 2];
		String subject =  str[n + 3];
		String text = str[n + 4];
		String unread = str[n + 5];
		String attach = str[n + 6];
		// Every child below is appended in order, so the node order here is the order in which the
		// body is built.
		RequestBuilder.BodyNode rootNode = new RequestBuilder.BodyNode();
		//设置根节点的tag
		rootNode.setTag("object");
		
		// fid, recursive and ignoreCase are sent as constant 0 on every search, whatever the query
		// string holds.
		RequestBuilder.BodyNode node = new RequestBuilder.BodyNode("int", "name", "fid", "0");
		rootNode.addBodyNodes(node);
		RequestBuilder.BodyNode node1 = new RequestBuilder.BodyNode("string", "name", "order", "receiveDate");
		rootNode.addBodyNodes(node1);
		RequestBuilder.BodyNode node7 = new RequestBuilder.BodyNode("int", "name", "desc", "1");
		rootNode.addBodyNodes(node7);
		RequestBuilder.BodyNode node8 = new RequestBuilder.BodyNode("int", "name", "recursive", "0");
		rootNode.addBodyNodes(node8);
		// The page size is fixed at 20 results starting from position 1, newest receiveDate first
		// (desc 1).
		RequestBuilder.BodyNode node2 = new RequestBuilder.BodyNode("int", "name", "total", "20");
		rootNode.addBodyNodes(node2);
		RequestBuilder.BodyNode node3 = new RequestBuilder.BodyNode("int", "name", "start", "1");
		rootNode.addBodyNodes(node3);
		RequestBuilder.BodyNode node4 = new RequestBuilder.BodyNode("int", "name", "ignoreCase", "0");
		rootNode.addBodyNodes(node4);
		RequestBuilder.BodyNode node5 = new RequestBuilder.BodyNode("int", "name", "isSearch", "1");
		rootNode.addBodyNodes(node5);
		// isFullSearch is 1 only when all four field flags are exactly "false". Any other
		// spelling, such as "TRUE", gives isFullSearch 0.
		if (sender.equals("false") && receiver.equals("false") && subject.equals("false") && text.equals("false")) {
			RequestBuilder.BodyNode node6 =  new RequestBuilder.BodyNode("int", "name", "isFullSearch", "1");
			rootNode.addBodyNodes(node6);
		} else {
			RequestBuilder.BodyNode node6 =  new RequestBuilder.BodyNode("int", "name", "isFullSearch", "0");
			rootNode.addBodyNodes(node6);
		}
	
		
		
		// Each entry in this array is an unnamed object with three children: field, operator and
		// value. Every text condition uses "contains" with the same keyword queryStr.
		RequestBuilder.BodyNode node_array = new RequestBuilder.BodyNode("array", "name", "condictions", null);
		// This test must stay identical to the one above so the isFullSearch flag and the
		// condition list agree. The full search matches from, to and subject, but not content.
		if (sender.equals("false") && receiver.equals("false") && subject.equals("false") && text.equals("false")) {
			//发件人
			RequestBuilder.BodyNode node_object2 = new RequestBuilder.BodyNode("object", null, null,null);
			RequestBuilder.BodyNode node_object2_1 = new RequestBuilder.BodyNode("string", "name", "field", "from");
			RequestBuilder.BodyNode node_object2_2 = new RequestBuilder.BodyNode("string", "name", "operator", "contains");
			RequestBuilder.BodyNode node_object2_3 = new RequestBuilder.BodyNode("string", "name", "value", queryStr);
			node_object2.addBodyNodes(node_object2_1);
			node_object2.addBodyNodes(node_object2_2);
			node_object2.addBodyNodes(node_object2_3);
			node_array.addBodyNodes(node_object2);
			
			//收件人
			RequestBuilder.BodyNode node_object3 = new RequestBuilder.BodyNode("object", null, null,null);
			RequestBuilder.BodyNode node_object3_1 = new RequestBuilder.BodyNode("string", "name", "field", "to");
			RequestBuilder.BodyNode node_object3_2 = new RequestBuilder.BodyNode("string", "name", "operator", "contains");
			RequestBuilder.BodyNode node_object3_3 = new RequestBuilder.BodyNode("string", "name", "value", queryStr);
			node_object3.addBodyNodes(node_object3_1);
			node_object3.addBodyNodes(node_object3_2);
			node_object3.addBodyNodes(node_object3_3);
			node_array.addBodyNodes(node_object3);
			
			//主题
			RequestBuilder.BodyNode node_object4 = new RequestBuilder.BodyNode("object", null, null,null);
			RequestBuilder.BodyNode node_object4_1 = new RequestBuilder.BodyNode("string", "name", "field", "subject");
			RequestBuilder.BodyNode node_object4_2 = new RequestBuilder.BodyNode("string", "name", "operator", "contains");
			RequestBuilder.BodyNode node_object4_3 = new RequestBuilder.BodyNode("string", "name", "value", queryStr);
			node_object4.addBodyNodes(node_object4_1);
			node_object4.addBodyNodes(node_object4_2);
			node_object4.addBodyNodes(node_object4_3);
			node_array.addBodyNodes(node_object4);
			
			
		} else {
			// In this branch each flag that equals "true" adds one condition. A flag that is
			// neither "true" nor "false" adds nothing. For example, sender "yes" with the other
			// three "false" skips the full-search branch, sets isFullSearch 0, and leaves no text
			// condition in the array.
			if (sender != null && sender.equals("true")) {
				//发件人
				RequestBuilder.BodyNode node_object2 = new RequestBuilder.BodyNode("object", null, null,null);
				RequestBuilder.BodyNode node_object2_1 = new RequestBuilder.BodyNode("string", "name", "field", "from");
				RequestBuilder.BodyNode node_object2_2 = new RequestBuilder.BodyNode("string", "name", "operator", "contains");
				RequestBuilder.BodyNode node_object2_3 = new RequestBuilder.BodyNode("string", "name", "value", queryStr);
				node_object2.addBodyNodes(node_object2_1);
				node_object2.addBodyNodes(node_object2_2);
				node_object2.addBodyNodes(node_object2_3);
				node_array.addBodyNodes(node_object2);
			}
			
			if (receiver != null && receiver.equals("true")) {
			
				//收件人
				RequestBuilder.BodyNode node_object3 = new RequestBuilder.BodyNode("object", null, null,null);
				RequestBuilder.BodyNode node_object3_1 = new RequestBuilder.BodyNode("string", "name", "field", "to");
				RequestBuilder.BodyNode node_object3_2 = new RequestBuilder.BodyNode("string", "name", "operator", "contains");
				RequestBuilder.BodyNode node_object3_3 = new RequestBuilder.BodyNode("string", "name", "value", queryStr);
				node_object3.addBodyNodes(node_object3_1);
				node_object3.addBodyNodes(node_object3_2);
				node_object3.addBodyNodes(node_object3_3);
				node_array.addBodyNodes(node_object3);
			}
			
			if (subject != null && subject.equals("true")) {
			
				//主题
				RequestBuilder.BodyNode node_object4 = new RequestBuilder.BodyNode("object", null, null,null);
				RequestBuilder.BodyNode node_object4_1 = new RequestBuilder.BodyNode("string", "name", "field", "subject");
				RequestBuilder.BodyNode node_object4_2 = new RequestBuilder.BodyNode("string", "name", "operator", "contains");
				RequestBuilder.BodyNode node_object4_3 = new RequestBuilder.BodyNode("string", "name", "value", queryStr);
				node_object4.addBodyNodes(node_object4_1);
				node_object4.addBodyNodes(node_object4_2);
				node_object4.addBodyNodes(node_object4_3);
				node_array.addBodyNodes(node_object4);
			}
			
			// The content field appears only here, so it is searched only when the caller sets the
			// text flag; the full-search branch above never includes it.
			if (text != null && text.equals("true")) {
				//正文
				RequestBuilder.BodyNode node_object5 = new RequestBuilder.BodyNode("object", null, null,null);
				RequestBuilder.BodyNode node_object5_1 = new RequestBuilder.BodyNode("string", "name", "field", "content");
				RequestBuilder.BodyNode node_object5_2 = new RequestBuilder.BodyNode("string", "name", "operator", "contains");
				RequestBuilder.BodyNode node_object5_3 = new RequestBuilder.BodyNode("string", "name", "value", queryStr);
				node_object5.addBodyNodes(node_object5_1);
				node_object5.addBodyNodes(node_object5_2);
				node_object5.addBodyNodes(node_object5_3);
				node_array.addBodyNodes(node_object5);
			}
		}
		//只查询该时间之前收到的邮件
		if (starttime != 0) {
			RequestBuilder.BodyNode node_object5 = new RequestBuilder.BodyNode("object", null, null,null);
			RequestBuilder.BodyNode node_object5_1 = new RequestBuilder.BodyNode("string", "name", "field", "receiveDate");
			RequestBuilder.BodyNode node_object5_2 = new RequestBuilder.BodyNode("string", "name", "operator", "LE");
			RequestBuilder.BodyNode node_object5_3 = new RequestBuilder.BodyNode("int", "name", "value", String.valueOf(starttime));
			node_object5.addBodyNodes(node_object5_1);
			node_object5.addBodyNodes(node_object5_2);
			node_object5.addBodyNodes(node_object5_3);
			node_array.addBodyNodes(node_object5);
		} 
	
		
		// The array is attached even when it is empty, for example when no flag is "true" and
		// starttime is 0.
		rootNode.addBodyNodes(node_array);
		//flag子节点
		if (unread.equals("true") || attach.equals("true")) {
			// The named "flags" object is added only when unread or attach is "true", so a search
			// with neither sends no flags node at all. It gets a read child set to 1 when unread
			// is "true", and an attached child set to 1 when attach is "true".
			RequestBuilder.BodyNode node_object6 = new RequestBuilder.BodyNode("object", "name", "flags", null);
			if (unread.equals("true")) {
				RequestBuilder.BodyNode node_object6_1 = new RequestBuilder.BodyNode("int", "name", "read", "1");
				node_object6.addBodyNodes(node_object6_1);
			}
			if (attach.equals("true")) {
				RequestBuilder.BodyNode node_object7_1 = new RequestBuilder.BodyNode("int", "name", "attached", "1");
				node_object6.addBodyNodes(node_object7_1);
			}
			rootNode.addBodyNodes(node_object6);
		}
		
		return rootNode;
	}


	@Override
	public Object parseData(String json) {
		// A new Gson instance is created on each call; nothing is cached between responses.
		Gson gson = new Gson();
		// Returns an array of messages, or null when the response body is empty.
		LocalStore.HttpMimeMessage[] hmms = gson.fromJson(json, LocalStore.HttpMimeMessage[].class);
		return hmms;
	}

	@Override
	public String errorMsg() {
		// The same message is returned for every failure, whatever the cause.
		return "收索邮件失败！";
	}

}
