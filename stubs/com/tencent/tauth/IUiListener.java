/*
 * Stand-in for com.tencent.tauth.IUiListener (the QQ open SDK, not served by any registry; own-written).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
