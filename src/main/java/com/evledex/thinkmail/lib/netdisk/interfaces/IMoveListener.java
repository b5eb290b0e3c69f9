/*
 * Result of a move or copy request, and moveOrCpyFileorDir in INetDiskManager reports through it.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;

/**
 * 文件移动或复制的回调接口
 */

public interface IMoveListener {

    public void onCallBackSuc();
    public void onCallBackFail(NetDiskErrorCode errorCode, String errorMsg);
}
