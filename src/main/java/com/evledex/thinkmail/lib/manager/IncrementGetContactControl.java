/*
 * Builds and queues one POST request that asks the address-book service for contact changes,
 * sending an XML query and passing the raw response text to the caller's listener. Everything is
 * assembled in the constructor before super runs. The host in url is swapped for the configured
 * one and the session id is added as a query parameter. buildHttpHeader makes the Cookie header
 * and buildPostData makes the body from the positional params. Nothing is sent on construction:
 * the caller must then call sendRequest, which enqueues this same object through
 * VolleyConnectManager.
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
 * 增量获取联系人 变更
 */
public class IncrementGetContactControl extends StringRequest {
    /**
     * The host part is replaced at construction, so the scheme and path here are what every
     * request uses.
     */
    public static String url = "http://addrapi.mail.example/QueryIncrementContacts";
    public String sid;
    protected final RequestBuilder rb = new RequestBuilder();

    /**
     * params must hold at least five values, in the order UserNumber, ModifyTime, QueryType,
     * Start, End; fewer throws ArrayIndexOutOfBoundsException while the request is still being
     * built.
     */
    public IncrementGetContactControl(Context context, Account account, String sid, Response.Listener<String> responselistener,
                                      Response.CommonListener commonListener, Object... params) {
        // The helpers are called inside the super arguments, where no instance exists yet, which
        // is why they are static; the session id is computed once here for the query string and
        // again inside buildHttpHeader.
        super(Method.POST, url.replace("addrapi.mail.example", LibCommon.getServerHost("addrapi.mail.example")) + "?sid=" + LibCommon.buildHttpSid(context, account.getEmail()),
                buildHttpHeader(context, account.getEmail()), buildPostData(params).toString(), responselistener
                , commonListener, false, false);

    }

    /**
     * 获取 head cookie 属性
     */
    public static HashMap<String, String> buildHttpHeader(Context context, String name) {
        String Remote_Session_Id = LibCommon.buildHttpSid(context, name);
        HashMap<String, String> loadInfo = LibCommon.getLoginStringValueMap(context, name);
        HashMap<String, String> headerMap = new HashMap<String, String>();
        StringBuffer cookie = new StringBuffer();

        // The cookie ends with Os_SSO_ plus the session id, then = and the first 32 characters of
        // the MD5 of the session id followed by the literal 2930483. For a stored cookie a=1 and
        // session id S the header reads a=1;cookiepartid=12;Os_SSO_S=<digest prefix>; subSequence
        // throws if the digest string is shorter than 32 characters.
        String os_ssoKey = Md5Coder.md5(Remote_Session_Id + "2930483");
        cookie.append(loadInfo.get("cookie")
        ).append(";").append("cookiepartid=12;").append
                ("Os_SSO_").append(Remote_Session_Id).append("=").append
                (os_ssoKey.subSequence(0, 32));
        headerMap.put("Cookie", cookie.toString());
        return headerMap;
    }

    /**
     * Adds this request to the queue held by VolleyConnectManager and returns it, so the caller
     * keeps a handle on the queued request.
     */
    protected Request addRequest() {
        VolleyConnectManager.addRequest(this);
        return this;
    }

    /**
     * Each value goes in as its string form with no escaping, so it must already be valid element
     * text; a null value becomes the text null.
     */
    private static String buildPostData(Object... params){
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        stringBuffer.append("<QueryIncrementContacts>");
        stringBuffer.append("<UserNumber>" + params[0] + "</UserNumber>");
        stringBuffer.append("<ModifyTime>" + params[1] + "</ModifyTime>");
        stringBuffer.append("<QueryType>" + params[2] + "</QueryType>");
        stringBuffer.append("<Start>" + params[3] + "</Start>");
        stringBuffer.append("<End>"+params[4]+"</End>");
        stringBuffer.append("</QueryIncrementContacts>");
        return stringBuffer.toString();
    }

    /**
     * Public entry point that only delegates to addRequest.
     */
    public Request sendRequest() {
        return addRequest();
    }

}
