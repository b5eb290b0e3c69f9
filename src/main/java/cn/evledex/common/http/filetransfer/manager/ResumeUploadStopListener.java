/*
 * Callback for the stop step of resuming an upload. A successful stop, or one that finds the
 * upload already stopped, triggers resumeUploadTask for the reported transferId, followed by the
 * success notice. A failed stop skips the resume and is logged and reported with a fixed message,
 * but only when a listener exists.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.interfaces.IResumeUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopUploadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * 恢复上传任务停止上传监听器.
 *
 */
final class ResumeUploadStopListener implements IStopUploadListener {

	ResumeUploadStopListener(FileTransferManager manager, Context context, IResumeUploadListener listener) {
		this.manager = manager;
        this.context = context;
        this.listener = listener;
	}

    final FileTransferManager manager;

	private final Context context;
	
	private final IResumeUploadListener listener;


    /**
     * 停止上传成功回调.
     *
     * @param transferId 传输任务id
     */
    @Override
    public final void onStopUploadSuccess(int transferId) {
        // The resume is requested first, so the success callback fires only after resumeUploadTask
        // has been called. With a null listener, only the resume happens.
        manager.resumeUploadTask(context, transferId);
        if (listener != null)
            listener.onResumeUploadSuccess(transferId);
    }

    /**
     * 停止上传失败回调.
     *
     * @param transferId 传输任务id
     * @param message    失败信息
     */
    @Override
    public final void onStopUploadFail(int transferId, String message) {
        if (listener != null) {
            AsyncHttpLog.e(FileTransferManager.logTag, "停止上传失败!");
            listener.onResumeUploadFail(transferId, "停止上传失败!");
        }
    }

    /**
     * 已停止上传回调.
     *
     * @param transferId 传输任务id
     */
    @Override
    public final void onStopUploaded(int transferId) {
        manager.resumeUploadTask(context, transferId);
        if (listener != null)
            listener.onResumeUploadSuccess(transferId);
    }

}
