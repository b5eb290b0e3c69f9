/*
 * Stand-in for com.tencent.mm.sdk.openapi.BaseReq (the old WeChat share SDK, com.tencent.mm.sdk, not served by any registry; own-written): a request to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    /** Tells the answers to different requests apart. */
    public String transaction;
}
