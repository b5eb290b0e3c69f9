/*
 * Hands back the root as a whole NetDiskFileItem rather than a bare id, and both root lookups in
 * INetDiskManager report here.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

/**
 * 获取网盘根目录的回调接口
 */
public interface IGetRootFileIdListener {
    void onCallbackSuc(NetDiskFileItem rootfile);
    void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg);
}
