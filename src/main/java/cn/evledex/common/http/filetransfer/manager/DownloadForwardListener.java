/*
 * Relays download events from the shared transfer manager to the single listener held by a
 * DownloadStarter, and drops any event whose id differs from the starter's transferId. Start and
 * progress events are passed on only when a listener is set. Success, failure and pause also end
 * the relay by unregistering this object from the starter's transferManager, whether or not a
 * listener exists.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;

final class DownloadForwardListener implements IDownloadListener {

	DownloadForwardListener(DownloadStarter starter) {
		this.starter = starter;
	}

	final DownloadStarter starter;

	@Override
	public final void onStartDownload(int transferId) {
		// The starter's transferId stays -1 until start() stores the id that download returned.
		if (starter.listener != null && starter.transferId == transferId) {
			starter.listener.onStartDownload(transferId);
		}
	}

	@Override
	public final void onDownloading(int transferId, long downloaded, long total) {
		if (starter.listener != null && starter.transferId == transferId) {
			starter.listener.onDownloading(transferId, downloaded, total);
		}
	}

	@Override
	public final void onDownloadSuccess(int transferId) {
		if (starter.transferId == transferId) {
			if (starter.listener != null) {
				starter.listener.onDownloadSuccess(transferId);
			}
			// 移除内部进度监听器
			starter.transferManager.removeDownloadListener(this);
		}
	}

	@Override
	public final void onDownloadFail(int transferId, int errorCode, String message) {
		if (starter.transferId == transferId) {
			if (starter.listener != null) {
				starter.listener.onDownloadFail(transferId, errorCode, message);
			}
			// 移除内部进度监听器
			starter.transferManager.removeDownloadListener(this);
		}
	}

	@Override
	public final void onDownloadPause(int transferId) {
		if (starter.transferId == transferId) {
			if (starter.listener != null) {
				starter.listener.onDownloadPause(transferId);
			}
			// 移除内部进度监听器
			starter.transferManager.removeDownloadListener(this);
		}
	}
}
