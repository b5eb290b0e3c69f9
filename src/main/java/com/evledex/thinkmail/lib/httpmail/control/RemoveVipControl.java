/*
 * Builds and sends a Volley POST that asks the contacts server to delete a group list. The request
 * carries an XML body holding the group id and serial id from the varargs, plus a Cookie header
 * built from the stored login info and the session id. Callers construct it and then call
 * sendRequest, which queues it through VolleyConnectManager; the outcome reaches the listeners
 * passed to the constructor.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.util.Md5Coder;

import java.util.HashMap;

public class RemoveVipControl extends StringRequest {
	
	protected final RequestBuilder rb = new RequestBuilder();
	/**
	 * 移除vip联系人列表
	 */
	public RemoveVipControl(Context c,Account account,String sessionId,Response.Listener<String> listener, Response.CommonListener commonListener,Object... params){
		super(Method.POST,"https://" + LibCommon.getServerHost("contacts.mail.example")+ "/addrsvr/DelGroupList?sid="+LibCommon.buildHttpSid(c, account.getEmail()),buildHttpHeader(c,account.getEmail()),buildPostData(params).toString(),listener,commonListener,false,false);
	}
	
	public static HashMap<String,String> buildHttpHeader(Context context,String email){
        String sid = LibCommon.buildHttpSid(context, email);
        HashMap<String,String> loginInfo = LibCommon.getLoginStringValueMap(context, email);
		HashMap<String,String> cookie = new HashMap<String,String>();
		
		StringBuffer sb = new StringBuffer();
	    String os_sso = Md5Coder.md5(sid+"2930483");
	    // The Cookie value joins three parts: the stored login cookie, a fixed cookiepartid entry,
	    // and an Os_SSO_ entry keyed by sid. That entry's value is the first 32 characters of the
	    // MD5 of sid followed by a fixed suffix.
	    sb.append(loginInfo.get("cookie")).append(";").append("cookiepartid=12;").append("Os_SSO_").append(sid).append("=").append(os_sso.subSequence(0, 32));
		cookie.put("Cookie", sb.toString());
		return cookie;
	}
	
    protected Request addRequest(){
        VolleyConnectManager.addRequest(this);
        return this;
    }
    public Request sendRequest(){
        return addRequest();
    }
	/**
	 * params must hold at least two values, or indexing throws ArrayIndexOutOfBoundsException.
	 * Each value is appended with its toString form, so GroupId 7 and SerialId 3 give
	 * <GroupId>7</GroupId> and <SerialId>3</SerialId>.
	 */
	private static String buildPostData(Object... params){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<DelGroupList>");
		sb.append("<GroupType>1</GroupType>");
		sb.append("<GroupId>").append(params[0]).append("</GroupId>");
		sb.append("<GroupName/>");
		sb.append("<SerialId>").append(params[1]).append("</SerialId>");
		sb.append("</DelGroupList>");
		return sb.toString();
	}

}
