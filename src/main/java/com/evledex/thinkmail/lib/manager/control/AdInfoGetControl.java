/*
 * Fills in the BaseRequestControl hooks for fetching activity info: request method code 0, no body
 * node, Gson parsing of the response text into an AdInfoBean, and a failure message.
 */
package com.evledex.thinkmail.lib.manager.control;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.manager.beans.AdInfoBean;

public class AdInfoGetControl extends BaseRequestControl {

    public AdInfoGetControl(Context context, Account account) {
        super(context, account);
    }

    @Override
    public int requestMethod() {
        return 0;
    }

    @Override
    public RequestBuilder.BodyNode buildNode(Object... params) {
        return null;
    }

    @Override
    public Object parseData(String data) {
        AdInfoBean adInfoBean;
        // A null or empty response gives a null result instead of reaching Gson; malformed JSON
        // still makes Gson throw.
        if (TextUtils.isEmpty(data)) adInfoBean = null;
        else {
            Gson gson = new Gson();
            adInfoBean = gson.fromJson(data, AdInfoBean.class);
        }

        return adInfoBean;
    }

    @Override
    public String errorMsg() {
        // Chinese failure text meaning "failed to get activity info".
        return "获取活动信息失败";
    }
}
