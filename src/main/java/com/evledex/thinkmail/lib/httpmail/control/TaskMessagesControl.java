/*
 * Describes a mail task request for BaseRequestControl: method code 1, a body node tree, a wrapper
 * for the raw response and a localized failure message. buildNode turns positional arguments into
 * an object node with type, value, time and an ids array of mail ids.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;

import java.util.ArrayList;

public class TaskMessagesControl extends BaseRequestControl {

    public TaskMessagesControl(Context mContext, Account mAccount) {
        super(mContext, mAccount);
    }

    @Override
    public int requestMethod() {
        return 1;
    }

    @Override
    public RequestBuilder.BodyNode buildNode(Object... objArray) {
        RequestBuilder.BodyNode reqBody = new RequestBuilder.BodyNode();
        reqBody.setTag("object");// 构建请求正文
        // Arguments are positional: [0] String type, [1] value, [2] time, [3] ArrayList of mail
        // ids; e.g. {"read", 1, 0, [a, b]} gives value "1", time "0" and an ids array with two
        // string children.
        RequestBuilder.BodyNode string = new RequestBuilder.BodyNode("string", "name", "type", (String) objArray[0]);
        reqBody.addBodyNodes(string);
        RequestBuilder.BodyNode value = new RequestBuilder.BodyNode("int", "name", "value","" + objArray[1]);
        reqBody.addBodyNodes(value);
        RequestBuilder.BodyNode time = new RequestBuilder.BodyNode("int", "name", "time", "" + objArray[2]);
        reqBody.addBodyNodes(time);

        // ids 邮件数组
        RequestBuilder.BodyNode ids = new RequestBuilder.BodyNode("array", "name", "ids", "");
        ArrayList<String> list = (ArrayList<String>) objArray[3];
        // A null list still adds an empty ids array, and any other type at index 3 throws
        // ClassCastException.
        if (list != null) {
            RequestBuilder.BodyNode idNode;
            for (String mid : list) {
                idNode = new RequestBuilder.BodyNode();
                idNode.setTag("string");
                idNode.setText(mid);
                ids.addBodyNodes(idNode);
            }
        }
        reqBody.addBodyNodes(ids);
        return reqBody;
    }

    @Override
    public Object parseData(String data) {
        // Wraps the raw response text so it can be read as an object: a response of true becomes
        // {'var':true}.
        return "{'var':" + data+"}";
    }

    @Override
    public String errorMsg() {
        return ThinkMailSDKManager.instance.getString("operator_fail");
    }
}
