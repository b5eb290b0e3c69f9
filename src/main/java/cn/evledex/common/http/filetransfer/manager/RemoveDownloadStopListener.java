/*
 * Callback for the stop step of removing a download. Once the download is stopped, whether by this
 * request or earlier, it deletes the transfer record through the manager and reports the removal
 * as done. A failed stop leaves the record in place and, if a listener exists, is logged and
 * reported with the transferId.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IRemoveDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopDownloadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * 删除下载记录停止下载监听器.
 *
 */
final class RemoveDownloadStopListener implements IStopDownloadListener {

	RemoveDownloadStopListener(FileTransferManager manager, IRemoveDownloadListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	final FileTransferManager manager;

	private final IRemoveDownloadListener listener;

	/**
	 * 停止下载成功回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onStopDownloadSuccess(int transferId) {
		manager.deleteTransferRecord(transferId);
		if (listener != null)
			listener.onRemoveSuccess(transferId);
	}

	/**
	 * 停止下载失败回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onStopDownloadFail(int transferId) {
		if (listener != null) {
			AsyncHttpLog.e(FileTransferManager.logTag, "停止下载失败!");
			listener.onRemoveFail(transferId, "停止下载失败!");
		}
	}

	/**
	 * 已停止下载回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onStopDownloaded(int transferId) {
		manager.deleteTransferRecord(transferId);
		if (listener != null)
			listener.onRemoveSuccess(transferId);
	}
}
