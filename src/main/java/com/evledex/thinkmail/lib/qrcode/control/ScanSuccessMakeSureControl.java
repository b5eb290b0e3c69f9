/*
 * Request control behind QrCodeControl.requestScanSuccessMakeSure; its URL and GET parameters are
 * all supplied by QrCodeControl, and it adds only its own error text.
 */
package com.evledex.thinkmail.lib.qrcode.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;

public class ScanSuccessMakeSureControl extends BaseRequestControl{

    public ScanSuccessMakeSureControl(Context c, Account account) {
        super(c, account);
    }

    @Override
    public int requestMethod() {
        return 0;
    }

    @Override
    public RequestBuilder.BodyNode buildNode(Object... objs) {
        return null;
    }

    @Override
    public Object parseData(String jsonDataStr) {
        return null;
    }

    @Override
    public String errorMsg() {
        return "确认登录失败";
    }

}
