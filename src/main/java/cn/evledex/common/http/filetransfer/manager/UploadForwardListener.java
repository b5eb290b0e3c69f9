package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;

/**
 * Registered on the shared manager, so it receives events of every upload. It forwards only those
 * matching its starter's transferId. After success, failure or pause it removes itself from the
 * manager.
 */
final class UploadForwardListener implements IUploadListener {

	UploadForwardListener(UploadStarter starter) {
		this.starter = starter;
	}



	final UploadStarter starter;

	/**
	 * 开始上传回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onStartUpload(int transferId) {
		// A null external listener or another transfer's id means the event is dropped.
		if (starter.listener != null && starter.transferId == transferId) {
			starter.listener.onStartUpload(transferId);
		}
	}

	/**
	 * 上传进度回调.
	 *
	 * @param transferId 传输任务id
	 * @param uploaded   已上传数据量
	 * @param total      总数据量
	 */
	@Override
	public final void onUploading(int transferId, long uploaded, long total) {
		if (starter.listener != null && starter.transferId == transferId) {
			starter.listener.onUploading(transferId, uploaded, total);
		}
	}

	/**
	 * 上传成功回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onUploadSuccess(int transferId) {
		if (starter.listener != null && starter.transferId == transferId) {
			starter.listener.onUploadSuccess(transferId);
			// 移除内部进度监听器
			starter.transferManager.removeUploadListener(this);
		}
	}
	/**
	 * 上传失败回调.
	 *
	 * @param transferId   传输任务id
	 * @param errorCode 错误码
	 * @param message      失败信息
	 */
	@Override
	public final void onUploadFail(int transferId, int errorCode, String message) {
		if (starter.listener != null && starter.transferId == transferId) {
			starter.listener.onUploadFail(transferId, errorCode, message);
			// 移除内部进度监听器
			starter.transferManager.removeUploadListener(this);
		}
	}

	/**
	 * 上传任务暂停回调.
	 *
	 * @param transferId 传输任务id
	 */
	@Override
	public final void onUploadPause(int transferId) {
		// A pause counts as terminal here. The forwarder unregisters, so a later resume of this id
		// is not forwarded through it.
		if (starter.listener != null && starter.transferId == transferId) {
			starter.listener.onUploadPause(transferId);
			// 移除内部进度监听器
			starter.transferManager.removeUploadListener(this);
		}
	}
}
