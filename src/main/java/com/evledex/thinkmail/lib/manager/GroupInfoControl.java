/*
 * Builds a Volley POST that queries address-book groups. The constructor puts the configured
 * server host and the account's sid into the URL, a Cookie header assembled from stored login
 * values into the headers, and a QueryGroup XML document built from the varargs into the body.
 * sendRequest queues it on the shared Volley queue and returns it, and replies go to the given
 * listeners.
 */
package com.evledex.thinkmail.lib.manager;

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

/**
 * 分组信息控制类，封装接口调用
 */
public class GroupInfoControl extends StringRequest {
	/**
	 * Static and mutable; the host inside it is swapped for LibCommon.getServerHost's result each
	 * time a request is constructed.
	 */
	public static String url = "http://addrapi.mail.10086.cn/QueryGroup";
	public String sid;
	protected final RequestBuilder rb = new RequestBuilder();
	
	public GroupInfoControl(final Context ctx, final Account mAccount, String sid, Response.Listener<String> listener, Response.CommonListener commonListener,Object... args) {
		// The query sid comes from LibCommon.buildHttpSid for the account email, the same value
		// the Cookie header is built on.
		super(Request.Method.POST, url.replace("addrapi.mail.10086.cn", LibCommon.getServerHost("addrapi.mail.10086.cn")) + "?sid=" + LibCommon.buildHttpSid(ctx, mAccount.getEmail()),buildHttpHeader(ctx,mAccount.getEmail()),buildPostData(args).toString(), listener, commonListener,false,false);
	}
	
	
	/**
	 * 构建Http请求的Header
	 * 
	 * @return
	 */
	public static HashMap<String, String> buildHttpHeader(Context ctx, String userEmail) {
		String tempSid = LibCommon.buildHttpSid(ctx, userEmail); // 临时的sid
		HashMap<String, String> sidMap = LibCommon.getLoginStringValueMap(ctx, userEmail);

		HashMap<String, String> mapHeader = new HashMap<String, String>();

		StringBuffer cookieValue = new StringBuffer();
		// MD5 of the temporary sid joined with a fixed suffix; only the first 32 characters are
		// kept, and a shorter result would make subSequence throw.
		String encodeStr = Md5Coder.md5(tempSid + "2930483");
		// Gives the stored cookie value, then ";cookiepartid=12;", then Os_SSO_ followed by the
		// sid, "=" and the hash. With no "cookie" entry in the stored map, the text null is
		// appended.
		cookieValue.append(sidMap.get("cookie"))
					.append(";")
					.append("cookiepartid=12;")
					.append("Os_SSO_").append(tempSid)
					.append("=")
					.append(encodeStr.subSequence(0, 32));

		mapHeader.put("Cookie", cookieValue.toString());

		return mapHeader;
	}

	protected Request addRequest() {
		VolleyConnectManager.addRequest(this);

		return this;
	}
	
	/**
	 * 发送请求
	 */
	public Request sendRequest() {
		return addRequest();
	}
	
	/**
	 * Needs at least four args, in this order: user number, default-group flag, address type and
	 * UIN. Fewer throw ArrayIndexOutOfBoundsException, and each value is written with its string
	 * form.
	 */
	private static String buildPostData(Object... args){
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		strBuf.append("<QueryGroup>");
		strBuf.append("<UserNumber>" + args[0] + "</UserNumber>");
		strBuf.append("<AddDefaultGroup>" + args[1] + "</AddDefaultGroup>");
		strBuf.append("<AddrType>" + args[2] + "</AddrType>");
		strBuf.append("<UIN>" + args[3] + "</UIN>");
		strBuf.append("</QueryGroup>");
		return strBuf.toString();
	}
}
