/*
 * Receives an external link as a plain URL string, and get139OutLink in INetDiskManager reports
 * through it.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;

/**
 * 获取外链的回调接口
 */
public interface IGetOutLinkListener {

    public void onCallbackSuc(String url);
    public void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg);

}
