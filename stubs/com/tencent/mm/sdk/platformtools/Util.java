/*
 * Stand-in for com.tencent.mm.sdk.platformtools.Util (the old WeChat share SDK, com.tencent.mm.sdk, not served by any registry; own-written).
 */
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class Util {

    private Util() {
    }

    /** The bitmap PNG-encoded; it is recycled afterwards when needRecycle is set. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
