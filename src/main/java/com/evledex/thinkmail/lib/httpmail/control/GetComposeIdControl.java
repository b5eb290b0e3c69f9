/*
 * Sends a request with no body node and hands the raw response text back unchanged from parseData,
 * leaving any interpretation to the caller.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;

public class GetComposeIdControl extends BaseRequestControl {


    public GetComposeIdControl(Context c, Account account) {
        super(c, account);
    }

    @Override
    public int requestMethod() {
        return 1;
    }

    @Override
    public RequestBuilder.BodyNode buildNode(Object... params) {
        return null;
    }

    @Override
    public Object parseData(String json) {
        return json;
    }

    @Override
    public String errorMsg() {
        // The failure text is a fixed literal here, not looked up through ThinkMailSDKManager as
        // in DeleteFolderControl.
        return "拉取邮件失败";
    }
}
