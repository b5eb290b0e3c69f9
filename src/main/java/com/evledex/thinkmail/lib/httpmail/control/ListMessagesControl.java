/*
 * Fetches selected messages by id. buildNode turns a set of message ids into a string array in the
 * body, and parseData maps the JSON array reply onto HttpMimeMessage objects with Gson.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;

import java.util.HashSet;

public class ListMessagesControl extends BaseRequestControl {

    public ListMessagesControl(Context c, Account account) {
        super(c, account);
    }

    @Override
    public int requestMethod() {
        return 1;
    }

    @Override
    public RequestBuilder.BodyNode buildNode(Object... params) {
        RequestBuilder.BodyNode rootNode = new RequestBuilder.BodyNode();
        rootNode.setTag("object");
        BodyNode midsNode = new BodyNode();
        midsNode.setTag("array");
        midsNode.setAttributeName("name");
        midsNode.setAttributeValue("ids");
        // params[0] must be a HashSet of String. The ids are sent in the set's unspecified
        // iteration order, an empty set gives an empty ids array, and the set has already merged
        // any duplicates.
        HashSet<String> mids = (HashSet<String>) params[0];
        for (String mid : mids) {
            BodyNode midNode = new BodyNode();
            midNode.setTag("string");
            midNode.setText(mid);
            midsNode.addBodyNodes(midNode);
        }
        rootNode.addBodyNodes(midsNode);
        // This node carries the requested field list as one comma-separated text.
        rootNode.addBodyNodes(new BodyNode("array", "name", "ids", "mid,flags,subject,receiveDate,from,to,cc,size,attachmentNum,mailSession,subscriptionFlag,label"));
        return rootNode;
    }

    @Override
    public Object parseData(String json) {
        Gson gson = new Gson();
        HttpMimeMessage[] hmms = gson.fromJson(json, HttpMimeMessage[].class);
        return hmms;
    }

    @Override
    public String errorMsg() {
        return "拉取邮件失败";
    }
}
