/*
 * Callback for the storage fetch: onSuccess carries the parsed figures and onFail signals a failed
 * fetch.
 */
package com.evledex.thinkmail.ui.mailsize.interfaces;

import com.evledex.thinkmail.ui.mailsize.MailStorageInfo;

public interface IOnInform {
    /**
     * 成功拉取数据
     */
    public void onSuccess(MailStorageInfo mailStorageInfo);

    /**
     * 拉取数据失败
     */
    public void onFail();
}
