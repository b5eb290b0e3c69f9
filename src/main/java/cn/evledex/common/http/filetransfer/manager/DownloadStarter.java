/*
 * Starts one download through the manager that FileTransferFactory returns, and wires in a
 * DownloadForwardListener built around this object so that only events for the resulting transfer
 * id reach the caller's listener. The constructor only stores the request. start() must run before
 * transferId and transferManager hold real values.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.values.Priority;

/**
 * 文件下载器
 */
final class DownloadStarter {

	final FileTransferManager manager;

	private Context context = null;

	private String url = null;

	private String savePath = null;

	private String fileName = null;

	private int priority = Priority.normalPriority.getValue();


	IDownloadListener listener = null;

	/**
	 * Stays -1 until start() returns, and the forwarder compares every event's id against it.
	 */
	int transferId = -1;

	IFileTransferManager transferManager = null;

	/**
	 * 实际下载监听器：转发到外部
	 */
	IDownloadListener forwardListener = new DownloadForwardListener(this);

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param url
	 * @param savePath
	 * @param fileName
	 * @param priority
	 * @param downloadListener
	 */
	public DownloadStarter(FileTransferManager manager, Context context, String url, String savePath, String fileName, int priority, IDownloadListener downloadListener) {
		this.manager = manager;
		this.context = context;
		this.url = url;
		this.savePath = savePath;
		this.fileName = fileName;
		this.priority = priority;

		this.listener = downloadListener;
	}

	/**
	 * 启动文件下载.
	 *
	 * @return 任务id
	 */
	public final int start() {
		transferManager = FileTransferFactory.getFileTransferManager();
		// 添加下载进度监听器
		transferManager.addDownloadListener(forwardListener);
		transferId = transferManager.download(context, url, savePath, fileName, priority);
		return transferId;
	}
}
