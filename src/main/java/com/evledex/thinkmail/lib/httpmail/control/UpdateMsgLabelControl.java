/*
 * Request control for updating message labels, sent as POST. parseData returns the server's
 * response text unchanged, and the failure message is looked up from the SDK's string resources by
 * key.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * 更新邮件标签
 */
public class UpdateMsgLabelControl extends BaseRequestControl {


    public UpdateMsgLabelControl(Context context, Account account) {
        super(context, account);
    }

    @Override
    public BodyNode buildNode(Object... params) {
        return null;
    }

    @Override
    public int requestMethod() {
        return Request.Method.POST;
    }

    @Override
    public Object parseData(String jsonStr) {
        return jsonStr;
    }

    @Override
    public String errorMsg() {
        return ThinkMailSDKManager.instance.getString("update_msg_label_failed");
    }
}
