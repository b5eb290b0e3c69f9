/*
 * Callback for a delete request, whose failure carries an int error type rather than
 * NetDiskErrorCode.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

/**
 * 删除文件（文件夹）回调接口
 */

public interface IDeleteListener {

    public void onCallBackSuc();

    public void onCallBackFail(int errorType, String errorMsg);
}
