/*
 * Follows one upload task through progress reports to success, fast success or failure, where each
 * success gives the file id.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

/**
 * 文件上传任务的上传进度回调接口
 */
public interface IFileUploadStateListener {
    void onProcess(long uploadSize, int progress);

    void onSuccess(String fileId);

    /**
     * 上传成功（秒传)
     */
    void onFastUploadSuccess(String fileId);

    void onFailed(int errorCode, String errorMsg);

}
