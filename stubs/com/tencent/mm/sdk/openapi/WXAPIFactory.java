/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (the old WeChat share SDK, com.tencent.mm.sdk, not served by any registry; own-written). There is no WeChat app to talk to:
 * the API answers as if WeChat is not installed, and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * context, appId and checkSignature go unused here, while the SDK's API uses them to reach
     * WeChat and to check its signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
