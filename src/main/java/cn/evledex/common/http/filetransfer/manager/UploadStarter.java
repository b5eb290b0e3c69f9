/*
 * Starts one upload through the manager that FileTransferFactory returns, after registering an
 * UploadForwardListener built around this object so that events for the returned transfer id reach
 * the caller's listener. start() must be called before transferId and transferManager are set.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;
import cn.evledex.common.http.utils.HashUtils;
import cn.evledex.common.http.values.Priority;

/**
 * 文件上传器
 */
final class UploadStarter {

	final FileTransferManager manager;

	private Context context = null;

	private String url = null;

	private String savePath = null;

	private String fileName = null;

	private int priority = Priority.normalPriority.getValue();

	IUploadListener listener = null;

	/**
	 * Stays -1 until start() stores the id that upload returns.
	 */
	int transferId = -1;

	IFileTransferManager transferManager = null;

	/**
	 * 实际上传监听器：转发到外部
	 */
	IUploadListener forwardListener = new UploadForwardListener(this);

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param url
	 * @param savePath
	 * @param fileName
	 * @param priority
	 * @param uploadListener
	 */
	public UploadStarter(FileTransferManager manager, Context context, String url, String savePath, String fileName, int priority, IUploadListener uploadListener) {
		this.manager = manager;
		this.context = context;
		this.url = url;
		this.savePath = savePath;
		this.fileName = fileName;
		this.priority = priority;
		this.listener = uploadListener;
	}

	/**
	 * 启动文件上传.
	 *
	 * @return 任务id
	 */
	public final int start() {
		transferManager = FileTransferFactory.getFileTransferManager();
		transferManager.addUploadListener(forwardListener);
		// The third argument is derived from the url with HashUtils.hash and then upper-cased. The
		// forwarder was registered on the line above, so it is attached before the upload begins.
		transferId = transferManager.upload(context, url, HashUtils.hash(url).toUpperCase(), savePath, fileName, priority);
		return transferId;
	}
}
