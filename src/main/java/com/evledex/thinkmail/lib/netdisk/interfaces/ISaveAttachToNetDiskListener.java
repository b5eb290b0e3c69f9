/*
 * Single outcome callback for saving a mail attachment, carrying a success flag with an error code
 * and message.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;

/**
 * 附件存网回调接口
 */

public interface ISaveAttachToNetDiskListener {

    public void onCallbackResult(boolean result, NetDiskErrorCode errorCode, String errroMsg);

}
