/*
 * Contract of the file-transfer manager: starting uploads and downloads, controlling them by id,
 * bulk operations per transfer type, listener registration, and direct reads and writes of stored
 * transfer records. Start methods return an int, and the stop, resume, retry, remove and query
 * methods identify a transfer by an int id. Bulk pause, retry and cancel act on one transferType
 * at a time, while stopAllTransferTask takes no type. Several operations have overloads that add a
 * transferType or an explicit file URL and display name.
 */
package cn.evledex.common.http.filetransfer.interfaces;

import android.content.Context;

import cn.evledex.common.http.filetransfer.db.model.FileTransfer;

import java.util.List;

public interface IFileTransferManager {

	public abstract void setDbPath(Context context, String path);

	public abstract void stopAllTransferTask();
	
	public abstract void pauseAllTransferTask(Context context, int transferType);
	
	public abstract void retryAllTransferTask(Context context, int transferType);

	public abstract void cancelAllTransferTask(Context context, int transferType);
	
	/**
	 * Takes its listener as an argument; the other upload overloads take none, and
	 * addUploadListener is how the interface registers one.
	 */
	public abstract int simpleUpload(Context context, String url, String fileId,
			String filePath, int transferType, IUploadListener uploadListener);
	
	public abstract int upload(Context context, String url,
			String fileId, String filePath);

	public abstract int upload(Context context, String url, String fileId,
			String filePath, String displayName, int transferType);

	public abstract int download(Context context, String fileId,
			String localFileDir, String localFileName);

	/**
	 * Counterpart of simpleUpload: the listener is passed in directly rather than registered
	 * through addDownloadListener.
	 */
	public abstract int simpleDownload(Context context, String url,
			String localFileDir, String localFileName, int transferType,
			IDownloadListener downloadListener);

	public abstract int download(Context context, String fileId,
			String localFileDir, String localFileName, int transferType);
	
	public abstract int download(Context context, String fileId,
			String localFileDir, String localFileName,
			String fileUrl);

	public abstract int download(Context context, String fileId,
			String localFileDir, String localFileName, String fileUrl,
			String displayName, int transferType);

	public abstract void addUploadListener(IUploadListener uploadListener);

	public abstract void removeUploadListener(IUploadListener uploadListener);

	public abstract void addDownloadListener(IDownloadListener downloadListener);

	public abstract void removeDownloadListener(
			IDownloadListener downloadListener);

	public abstract void reUpload(Context context, int id,
			IReUploadListener reUploadListener);

	public abstract void reDownload(Context context, int id,
			IReDownloadListener reDownloadListener);

	/**
	 * Same as the shorter reDownload overload with an explicit transferType.
	 */
	public abstract void reDownload(Context context, int id,
			IReDownloadListener reDownloadListener, int transferType);

	/**
	 * Stop and remove take no Context, unlike start, resume and retry.
	 */
	public abstract void stopDownload(int id, IStopDownloadListener stopDownloadListener);

	public abstract void stopUpload(int id, IStopUploadListener stopUploadListener);

	public abstract void resumeDownload(Context context, int id,
			IResumeDownloadListener resumeDownloadListener);

	public abstract void resumeDownload(Context context, int id,
			IResumeDownloadListener resumeDownloadListener, int transferType);

	public abstract void resumeUpload(Context context, int id,
			IResumeUploadListener resumeUploadListener);

	/**
	 * Mirrors the DAO method of the same name, which writes only the transferred size for that id.
	 */
	public abstract int updateTransferedFileSize(int id, long transferedFileSize);

	public abstract int updateTransferStatus(int id, int transferStatus);

	/**
	 * Needs both the id and the transferType to answer.
	 */
	public abstract boolean isFileTransfering(int id, int transferType);

	public abstract void removeDownload(int id, IRemoveDownloadListener removeDownloadListener);

	public abstract void removeUpload(int id, IRemoveUploadListener removeUploadListener);

	/**
	 * In the DAO method of the same name, the first string is stored as the record's fileId.
	 */
	public abstract FileTransfer findTransferInfo(String fileId,
			String localFileDir, String fileName, int transferType);

	public abstract FileTransfer findTransferInfoById(int id);

	public abstract int updateFileTransfer(FileTransfer condition,
			FileTransfer fileTransfer);

	/**
	 * The DAO method of the same name returns rows of that type not in success status, ordered by
	 * creation time.
	 */
	public abstract List<FileTransfer> findUnFinishTransfer(int transferType);
	
}
