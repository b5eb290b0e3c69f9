/*
 * Recalls a sent message from chosen recipients and reports a result for each one. buildNode
 * stores the message id and recipient addresses in fields before building the body, and parseData
 * reads those same addresses back to pick values out of the JSON response. For that reason
 * buildNode must run first on the same instance.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.entity.CallBackBean;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.Address;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCallBackControl extends BaseRequestControl {
	private String mid;
	/**
	 * Recipients passed to buildNode, and also the only keys parseData looks up, so any other key
	 * in the response is ignored.
	 */
	private Address[] callBackAddress;
	
	public MessageCallBackControl(Context _c, Account _account) {
		super(_c, _account);
	}
	
	@Override
	public int requestMethod() {
		return 1;
	}
	@Override
	public BodyNode buildNode(Object... params) {
		String opUser = (String) params[0];
		mid = (String) params[1];
		callBackAddress= (Address[]) params[2];
		BodyNode rootNode = new BodyNode();
		rootNode.setTag("object");
		rootNode.addBodyNodes(new BodyNode("string", "name", "opUser",opUser));
		rootNode.addBodyNodes(new BodyNode("string", "name", "mid",mid));
		rootNode.addBodyNodes(new BodyNode("string", "name", "replyFlag","0"));
		BodyNode returnHeaderNode=new BodyNode("array", "name", "rcpts",null);
		// The rcpts array is added only when there is at least one address; with null or empty
		// input the body carries just opUser, mid and replyFlag.
		if(callBackAddress!=null&&callBackAddress.length>0){
			for (int i=0;i<callBackAddress.length;i++) {
				returnHeaderNode.addBodyNodes(new BodyNode("string", null, null, callBackAddress[i].getAddress()));
			}
			rootNode.addBodyNodes(returnHeaderNode);
		}
		return rootNode;
	}
	@Override
	public String errorMsg(){
		return ThinkMailSDKManager.instance.getString("message_callback_fail");
	}
	@Override
	public Object parseData(String data) {
		List<CallBackBean> datas = null;
		 // Null or empty response text yields null rather than an empty list.
		 if (TextUtils.isEmpty(data))return  datas;
		try {
			JSONObject object=new JSONObject(data);
			if(callBackAddress != null && callBackAddress.length > 0){
				datas=new ArrayList<CallBackBean>();
				for(int i=0;i < callBackAddress.length;i++){
					// Only addresses present as keys are kept, each with its integer value; for
					// recipients A and B and a response of {"A":1}, the result holds one bean (A,
					// 1). With no recipients, or on a JSON error, the result is null.
					if(object.has(callBackAddress[i].getAddress())){
					  CallBackBean bean = new CallBackBean(callBackAddress[i].getAddress(), object.getInt(callBackAddress[i].getAddress()));
					  datas.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			datas = null;
		}
		 return datas;
	}

}
