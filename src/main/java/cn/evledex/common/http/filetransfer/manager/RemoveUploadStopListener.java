/*
 * Callback for the stop step of removing an upload. A successful stop, or one that finds the
 * upload already stopped, leads to deleteTransferRecord for that transferId and then
 * onRemoveUploadSuccess. On a failed stop nothing is deleted. A listener, when present, gets a
 * fixed failure text rather than the stop's message, and without a listener the failure is not
 * even logged.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IRemoveUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopUploadListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

/**
 * 删除上传记录停止上传监听器.
 */
final class RemoveUploadStopListener implements IStopUploadListener {

	RemoveUploadStopListener(FileTransferManager manager, IRemoveUploadListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	final FileTransferManager manager;

	private final IRemoveUploadListener listener;

	/**
	 * 停止上传成功回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onStopUploadSuccess(int transferId) {
		manager.deleteTransferRecord(transferId);
		if (listener != null)
			listener.onRemoveUploadSuccess(transferId);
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
			AsyncHttpLog.e(FileTransferManager.logTag, "删除上传记录失败!");
			listener.onRemoveUploadFail(transferId, "删除上传记录失败!");
		}
	}

	/**
	 * 已停止上传回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onStopUploaded(int transferId) {
		manager.deleteTransferRecord(transferId);
		if (listener != null)
			listener.onRemoveUploadSuccess(transferId);
	}

}
