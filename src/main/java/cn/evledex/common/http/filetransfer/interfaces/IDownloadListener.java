package cn.evledex.common.http.filetransfer.interfaces;

/**
 * Callbacks are keyed by transfer id. Cancellation and errors both arrive through onDownloadFail.
 */
public interface IDownloadListener {

	/**
	 * 开始下载
	 * @param id
	 */
	public void onStartDownload(int id);
	
	/**
	 * 取消/下载异常
	 * @param id
	 * @param errorCode @see {@link ErrorCode}
	 * @param message
	 */
	public void onDownloadFail(int id, int errorCode, String message);
	
	/**
	 * 下载成功
	 * @param id
	 */
	public void onDownloadSuccess(int id);
	
	/**
	 * 暂停下载
	 * @param id
	 */
	public void onDownloadPause(int id);
	
	/**
	 * 下载过程
	 * @param id
	 * @param progressSize
	 * @param totalSize
	 */
	public void onDownloading(int id, long progressSize, long totalSize);
	
}
