/*
 * Receives NetDiskFileItem entries or a NetDiskErrorCode with message, and INetDiskManager uses it
 * for its file listing, directory listing and search requests alike.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.util.List;

/**
 * 获取网盘文件列表的回调接口
 */
public interface IGetFileListListener {

    public void onCallbackSuc(List<NetDiskFileItem> netDiskFileItems);
    public void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg);
}
