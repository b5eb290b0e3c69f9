/*
 * Builds and parses the POST request that answers a meeting invitation. The caller passes five
 * strings to buildNode, which nests them into an object tree: an attrs object holding send fields
 * and a meetingAttr object, followed by returnInfo and action entries. parseData turns the
 * server's JSON reply into a Tid, or into null when parsing fails.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.entity.Tid;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * 回复会议邀请的状态
 */
public class UpdateMeettingStatusControl extends BaseRequestControl {

    public UpdateMeettingStatusControl(Context context, Account account) {
        super(context, account);
    }

    @Override
    public int requestMethod() {
        return Request.Method.POST;
    }

    /**
     * Any exception from Gson, including one for malformed JSON, is caught and yields null, so
     * callers must treat null as a failed reply.
     */
    @Override
    public Object parseData(String jsonStr) {
        Tid tid;
        Gson gson = new Gson();
        try {
            tid = gson.fromJson(jsonStr, Tid.class);
        } catch (Exception e) {
            tid = null;
        }
        return tid;
    }

    @Override
    public String errorMsg() {
        return "回复会议邀请失败";
    }

    /**
     * Params are positional and each is cast to String: recipient, subject, meeting uid,
     * participation status and account. Fewer than five elements, or a non-String element, throws.
     */
    @Override
    public BodyNode buildNode(Object... params) {
        String to_mail = (String) params[0];
        String subject = (String) params[1];
        String uid = (String) params[2];
        // This value goes into an int-typed node, so the status text should be numeric.
        String status = (String) params[3];
        String account = (String) params[4];

        BodyNode beanNode = new BodyNode();
        beanNode.setTag("object");
        BodyNode rootNode = new BodyNode("object", "name", "attrs", null);
        rootNode.addBodyNodes(new BodyNode("string", "name", "account", account));
        rootNode.addBodyNodes(new BodyNode("string", "name", "mid", ""));
        rootNode.addBodyNodes(new BodyNode("string", "name", "to", to_mail));
        rootNode.addBodyNodes(new BodyNode("string", "name", "subject", subject));
        rootNode.addBodyNodes(new BodyNode("string", "name", "id", ""));
        rootNode.addBodyNodes(new BodyNode("int", "name", "sendWay", "5"));
        rootNode.addBodyNodes(new BodyNode("string", "name", "content", ""));

        // Location is sent empty and the start and end times as 0. Only uid and partStat carry
        // caller data inside meetingAttr.
        BodyNode meetingNode = new BodyNode("object", "name", "meetingAttr", null);
        meetingNode.addBodyNodes(new BodyNode("string", "name", "location", ""));
        meetingNode.addBodyNodes(new BodyNode("int", "name", "meetingStart", "0"));
        meetingNode.addBodyNodes(new BodyNode("int", "name", "meetingEnd", "0"));
        meetingNode.addBodyNodes(new BodyNode("string", "name", "uid", uid));
        meetingNode.addBodyNodes(new BodyNode("int", "name", "partStat", status));
        rootNode.addBodyNodes(meetingNode);
        beanNode.addBodyNodes(rootNode);
        beanNode.addBodyNodes(new BodyNode("int", "name", "returnInfo", "1"));
        beanNode.addBodyNodes(new BodyNode("string", "name", "action", "deliver"));
        return beanNode;
    }
}
