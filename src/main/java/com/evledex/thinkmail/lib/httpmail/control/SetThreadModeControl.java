/*
 * Posts a single string flag, taken from params[0], to set the thread mode, and passes the raw
 * response text back unparsed.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;

public class SetThreadModeControl extends BaseRequestControl {

    public SetThreadModeControl(Context c, Account account) {
        super(c, account);
    }

    @Override
    public int requestMethod() {
        // POST
        return 1;
    }

    @Override
    public Object parseData(String json) {
        return json;
    }

    @Override
    public String errorMsg() {
        return "拉取邮件失败";
    }

    @Override
    public RequestBuilder.BodyNode buildNode(Object... params) {
        //请求参数 POST body
        String flag = (String)params[0]; 
          
        // The root object node has no name attribute, and its only child is the flag; a missing
        // params[0] throws before anything is built.
        RequestBuilder.BodyNode rootNode = new RequestBuilder.BodyNode("object",null,null,null);
        
        rootNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "flag", flag));

        return rootNode;
    }

}
