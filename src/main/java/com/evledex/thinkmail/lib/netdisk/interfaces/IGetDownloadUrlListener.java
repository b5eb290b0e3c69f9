/*
 * Delivers a file's download URL together with a cookie and size on success, or an error code and
 * message.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;

/**
 * 获取文件下载地址的回调接口
 */
public interface IGetDownloadUrlListener {
    void onCallbackSuc(String url, String cookie, long size);

    void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg);

}
