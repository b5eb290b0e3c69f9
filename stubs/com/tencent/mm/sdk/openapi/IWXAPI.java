/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (the old WeChat share SDK, com.tencent.mm.sdk, not served by any registry; own-written).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
