/*
 * Serves as the callback for the stop request made while restarting a download. Once the download
 * has stopped, or was already stopped, it asks the manager to restart it, passing the reported
 * transferId together with the task id given at construction, and then reports success. A failed
 * stop is logged and reported with the default error code, but only when a listener was supplied;
 * without one, the failure passes silently.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.filetransfer.interfaces.IReDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopDownloadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * 重新启动下载任务时，暂停停止下载任务监听器.
 *
 */
final class ReDownloadStopListener implements IStopDownloadListener {

	ReDownloadStopListener(FileTransferManager manager, Context context, int privTaskId, IReDownloadListener listener) {
		this.manager = manager;
		this.context = context;
		this.id = privTaskId;
		this.listener = listener;
	}

	final FileTransferManager manager;

	private final Context context;

	private final int id;

	private final IReDownloadListener listener;

	/**
	 * 停止下载成功回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onStopDownloadSuccess(int transferId) {
		manager.restartDownload(context, transferId, id);
		if (listener != null)
			listener.onReDownloadSuccess(transferId);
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
			listener.onReDownloadFail(ErrorCode.defaultExceptionCode.getCode(), "停止当前正在下载取消失败!");
		}
	}

	/**
	 * 已停止下载回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onStopDownloaded(int transferId) {
		manager.restartDownload(context, transferId, id);
		if (listener != null)
			listener.onReDownloadSuccess(transferId);
	}
}
