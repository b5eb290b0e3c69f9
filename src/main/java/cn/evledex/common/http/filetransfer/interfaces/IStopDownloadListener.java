/*
 * Reports a stop-download request through three callbacks given only the id, with no message on
 * failure.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IStopDownloadListener {

	public abstract void onStopDownloadSuccess(int id);
	public abstract void onStopDownloaded(int id);
	public abstract void onStopDownloadFail(int id);
	
}
