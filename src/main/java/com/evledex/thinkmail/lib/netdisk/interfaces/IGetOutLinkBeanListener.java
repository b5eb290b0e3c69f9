/*
 * Receives external link details as AddChainRsp.ChailInfos, and getThinkdriveOutLink reports
 * through it while get139OutLink uses the plain URL listener instead.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.response.AddChainRsp;

/**
 * 获取外链信息的回调接口
 */

public interface IGetOutLinkBeanListener {

    public void onCallbackSuc(AddChainRsp.ChailInfos chailInfos);
    public void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg);

}
