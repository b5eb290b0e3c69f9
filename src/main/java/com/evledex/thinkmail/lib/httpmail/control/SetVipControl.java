/*
 * Sends a POST request that adds a contact to a group. It posts an XML AddGroupList body to the
 * address server's AddGroupList endpoint, with the session id in the query string and a Cookie
 * header built from the account's stored login data. The constructor builds the URL, headers and
 * body through static helpers before calling super. sendRequest then puts the request on the
 * shared Volley queue, and responses go to the supplied listeners.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Response;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.util.Md5Coder;

import java.util.HashMap;

public class SetVipControl extends com.android.volley.toolbox.StringRequest {
    protected final RequestBuilder rb = new RequestBuilder();

    public SetVipControl(Context mContext, Account mAccount,String groupid,
                   Response.Listener<String> mListener, Response.CommonListener mErrorListener,
                   Object... objArray) {
        // The URL, header map and body are built inline by static helpers because nothing can run
        // before super; the session id is computed once for the URL and again inside
        // buildHttpHeader.
        super(Method.POST,
                "http://" + LibCommon.getServerHost("mail-server.example") + "/addrsvr/AddGroupList?sid="
                        + LibCommon.buildHttpSid(mContext, mAccount.getEmail()),
                buildHttpHeader(mContext, mAccount.getEmail()),
                buildPostData(objArray).toString(),mListener, mErrorListener,false,false);
    }


    /**
     * 添加请求头部参数
     */
    public static HashMap<String, String> buildHttpHeader(Context mContext, String email) {        // 添加请求头部信息
        String sid = LibCommon.buildHttpSid(mContext,email);
        HashMap<String, String> map = LibCommon.getLoginStringValueMap(mContext, email);// 获取登录信息
        HashMap<String, String> headerMap = new HashMap<String, String>();
        StringBuffer cookie = new StringBuffer();
        // The SSO cookie value is the MD5 of the session id joined with a fixed suffix; only its
        // first 32 characters are sent, so a shorter digest string would throw
        // StringIndexOutOfBoundsException.
        String os_sso = Md5Coder.md5(sid + "2930483");
        // The stored login cookie comes first and is terminated with a semicolon so the extra
        // pairs can follow it.
        cookie.append(map.get("cookie")).append(";");
        cookie.append("cookiepartid=12;");
        cookie.append("Os_SSO_").append(sid).append("=").append(os_sso.subSequence(0, 32));
        headerMap.put("Cookie", cookie.toString());
        return headerMap;
    }

    /**
     * 添加请求对象到请求队列中
     */
    protected com.android.volley.Request addRequest() {
        // Returns this after queuing so the caller keeps a handle to the request.
        VolleyConnectManager.addRequest(this);
        return this;
    }

    /**
     * 发送请求
     * */
    public com.android.volley.Request sendRequest(){
        return addRequest();
    }

    /**
     * 构建请求正文：objArray[0] 为 SerialId，objArray[1] 为 GroupId
     */
    private static String buildPostData(Object... objArray) {
        // objArray needs at least two elements: index 1 fills GroupId and index 0 fills SerialId;
        // fewer throws ArrayIndexOutOfBoundsException.
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<AddGroupList>");
        xml.append("<GroupType>1</GroupType>");
        xml.append("<GroupId>" + objArray[1] + "</GroupId>");
        xml.append("<GroupName/>");
        xml.append("<SerialId>" + objArray[0] + "</SerialId>");
        xml.append("</AddGroupList>");
        return xml.toString();
    }
}
