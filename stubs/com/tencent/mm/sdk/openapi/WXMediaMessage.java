/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage (the old WeChat share SDK, com.tencent.mm.sdk, not served by any registry; own-written).
 */
package com.tencent.mm.sdk.openapi;

public final class WXMediaMessage {

    /** What a message carries: text, an image, a web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
