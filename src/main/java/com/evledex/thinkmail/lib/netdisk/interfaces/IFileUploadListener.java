/*
 * Reports an upload to the net disk as fast success with no data, success with UploadInfoRespone,
 * or failure with only a message.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.response.UploadInfoRespone;

/**
 * 上传文件到网盘的回调接口
 */

public interface IFileUploadListener {
    public void uploadFastSucCallback();
    public void uploadSucCallback(UploadInfoRespone response);
    public void uploadFailCallback(String errorMsg);
}
