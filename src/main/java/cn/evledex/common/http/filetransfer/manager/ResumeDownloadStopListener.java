/*
 * Callback for the stop step of resuming a download. When the stop succeeds, or the download was
 * already stopped, it calls resumeDownloadTask with the reported transferId and the task id fixed
 * at construction, then reports the resume as successful. On a failed stop no resume is attempted,
 * and a listener, if any, receives only a message with no transfer id.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.interfaces.IResumeDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopDownloadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * 恢复下载任务停止下载监听器.
 *
 */
final class ResumeDownloadStopListener implements IStopDownloadListener {

	ResumeDownloadStopListener(FileTransferManager manager, Context context, int privTaskId, IResumeDownloadListener listener) {
		this.manager = manager;
		this.context = context;
		this.id = privTaskId;
		this.listener = listener;
	}

	final FileTransferManager manager;

	private final Context context;

	/**
	 * The task id passed in as privTaskId, forwarded unchanged as the third argument of
	 * resumeDownloadTask.
	 */
	private final int id;

	private final IResumeDownloadListener listener;

	/**
	 * 停止下载成功回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onStopDownloadSuccess(int transferId) {
		manager.resumeDownloadTask(context, transferId, id);
		if (listener != null)
			listener.onResumeDownloadSuccess(transferId);
	}

	/**
	 * 停止下载失败回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onStopDownloadFail(int transferId) {
		if (listener != null) {
			AsyncHttpLog.e(FileTransferManager.logTag, "停止当前正在下载取消任务失败!");
			listener.onResumeDownloadFail("停止当前正在下载取消任务失败!");
		}
	}
	/**
	 * 已停止下载回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onStopDownloaded(int transferId) {
		manager.resumeDownloadTask(context, transferId, id);
		if (listener != null)
			listener.onResumeDownloadSuccess(transferId);
	}

}
