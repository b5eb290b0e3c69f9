/*
 * Defines the storage-size request for the BaseRequestControl framework. It fixes the request
 * method code and builds the body node from two string parameters. It also turns the response JSON
 * into a MailStorageInfo. When the content cannot be parsed, parseData returns null, and the
 * manager's observer treats that as no result.
 */
package com.evledex.thinkmail.ui.mailsize;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class MailStorageSizeControl extends BaseRequestControl {
    private static final String TAG = "MailStorageSizeControl";

    public MailStorageSizeControl(Context ctx, Account account) {
        super(ctx, account);
    }

    @Override
    public int requestMethod() {
        return 1;
    }

    @Override
    public RequestBuilder.BodyNode buildNode(Object... params) {
        // Expects at least two String params. Fewer params throw ArrayIndexOutOfBoundsException,
        // and non-String values throw ClassCastException. The result is an object node with an int
        // child named type and a string child named folderPass.
        String minCode = (String) params[0];
        String folderPass = (String) params[1];
        RequestBuilder.BodyNode objectNode = new RequestBuilder.BodyNode();
        objectNode.setTag("object");
        objectNode.addBodyNodes(new RequestBuilder.BodyNode("int", "name", "type", minCode));
        objectNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "folderPass", folderPass));
        return objectNode;
    }

    @Override
    public Object parseData(String content) {
        MailStorageInfo mailStorageInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // getJSONObject and getString throw JSONException when a key is missing or the content
            // is not JSON. Android's getString also returns numeric values as their text.
            JSONObject messageInfoObject = jsonObject.getJSONObject("messageInfo");
            String messageCount = messageInfoObject.getString("messageCount");
            String unreadMessageCount = messageInfoObject.getString("unreadMessageCount");
            String messageSize = messageInfoObject.getString("messageSize");
            String limitMessageSize = messageInfoObject.getString("limitMessageSize");
            mailStorageInfo = new MailStorageInfo(messageCount, unreadMessageCount, messageSize, limitMessageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mailStorageInfo;
    }

    @Override
    public String errorMsg() {
        // The message text says that fetching the mailbox capacity failed.
        return "拉取邮箱容量失败";
    }
}
