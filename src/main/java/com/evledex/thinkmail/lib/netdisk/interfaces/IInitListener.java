/*
 * One callback ends net disk initialization with a success flag, an error code and a message.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;

/**
 * 网盘初始化接口
 * 网盘初始化完成回调
 */

public interface IInitListener {

    void onCallbackResult(boolean result, NetDiskErrorCode errorCode, String errroMsg);
}
