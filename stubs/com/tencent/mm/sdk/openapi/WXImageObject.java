/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXImageObject (the old WeChat share SDK, com.tencent.mm.sdk, not served by any registry; own-written).
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    /** The image, PNG-encoded. */
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        imageData = Util.bmpToByteArray(bitmap, false);
    }
}
