/*
 * Stand-in for com.tencent.tauth.Tencent (the QQ open SDK, not served by any registry; own-written). There is no QQ app to talk to: a share answers the
 * listener at once with the error QQ gives when it is not installed, and no result ever comes
 * back through onActivityResultData.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** The error code of a share that cannot be done because QQ is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * activity and params are ignored here, while the SDK's shareToQQ reads the shared content
     * from params and starts QQ from activity.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed",
                    "app " + mAppId + ": no QQ client to share with"));
        }
    }

    /** Passes a share's result to listener; false when the result is not one of the SDK's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
