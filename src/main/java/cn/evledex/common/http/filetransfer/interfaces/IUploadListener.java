package cn.evledex.common.http.filetransfer.interfaces;

/**
 * Callbacks are keyed by transfer id. Cancellation and errors both arrive through onUploadFail.
 */
public interface IUploadListener {

	/**
	 * 开始上传
	 * @param id
	 */
	public void onStartUpload(int id);
	
	/**
	 * 取消/上传异常
	 * @param id
	 * @param errorCode @see {@link ErrorCode}
	 * @param message
	 */
	public void onUploadFail(int id, int errorCode, String message);
	
	/**
	 * 上传成功
	 * @param id
	 */
	public void onUploadSuccess(int id);
	
	/**
	 * 暂停上传
	 * @param id
	 */
	public void onUploadPause(int id);
	
	/**
	 * 上传过程
	 * @param id
	 * @param progressSize 已完成大小
	 * @param totalSize 总大小
	 */
	public void onUploading(int id, long progressSize, long totalSize);
}
