/*
 * Queries the VIP flag for a user number. Unlike the other controls, it is itself a Volley
 * StringRequest: the constructor builds the URL, Cookie header and XML body up front. Nothing is
 * sent until sendRequest queues it with VolleyConnectManager, and responses go straight to the
 * listeners given to the constructor.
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

/**
 * 
 * 获取VIP用户标志
 *
 */
public class QueryVipControl extends StringRequest {
    protected final RequestBuilder rb = new RequestBuilder();
    
	public QueryVipControl(Context c,Account account,String UserNumber,Response.Listener<String> listener,
			Response.CommonListener commonListner, Object... params) {
		// Method 1 is Volley's Request.Method.POST; the session id is sent both as the sid query
		// parameter and inside the cookie header, and params[0] supplies the user number.
		super(1, "http://" + LibCommon.getServerHost("contacts.example") + "/addrsvr/QueryVip?sid=" + LibCommon.buildHttpSid(c, account.getEmail()), buildHttpHeader(c,account.getEmail()),buildPostData(params).toString(), listener, commonListner,false,false);
	
	}

    /**
     * Uses the same Cookie layout as PersonalDetailControl.buildHttpHeader; it is static because
     * it is called inside the super constructor call, before the instance exists.
     */
    public static HashMap<String, String> buildHttpHeader(Context c,String account){
        String sid = LibCommon.buildHttpSid(c, account);
        HashMap<String, String> logininfo = LibCommon.getLoginStringValueMap(c, account);
        HashMap<String, String> miyuheader = new HashMap<String, String>();
        StringBuffer sb = new StringBuffer();
        String os_sso = Md5Coder.md5(new StringBuilder(sid).append("<SSO_SALT>").toString());
        sb.append(logininfo.get("cookie"))
                .append(";")
                .append("cookiepartid=12;")
                .append("Os_SSO_").append(sid).append("=").append(os_sso.subSequence(0, 32));
        miyuheader.put("Cookie", sb.toString());
       return miyuheader;
    }
    protected Request<?> addRequest() {
        VolleyConnectManager.addRequest(this);
        return this;
    }
    
    /**
     * Each call queues this same request object with VolleyConnectManager and returns it.
     */
    public Request<?> sendRequest(){
        return addRequest();
    }
    
    /**
     * Static for the same reason as buildHttpHeader; it wraps params[0] in a UserNumber element
     * inside QueryVip, after an XML declaration.
     */
    private static String buildPostData(Object... params){
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<QueryVip>");
        sb.append(" <UserNumber>" + params[0] + "</UserNumber>");
        sb.append("</QueryVip>");
        return sb.toString();
    }
}
