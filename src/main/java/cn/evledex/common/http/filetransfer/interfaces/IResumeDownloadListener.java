/*
 * Reports a resumed download's id on success; failure carries only a message, no id.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IResumeDownloadListener {

	public abstract void onResumeDownloadSuccess(int id);
	public abstract void onResumeDownloadFail(String message);
	
}
