/*
 * Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX (the old WeChat share SDK, com.tencent.mm.sdk, not served by any registry; own-written).
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** Shares a message with a chat (WXSceneSession) or the moments (WXSceneTimeline). */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
