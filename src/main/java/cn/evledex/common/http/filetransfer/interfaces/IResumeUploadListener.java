/*
 * Reports a resumed upload's outcome by id, with a message on failure.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IResumeUploadListener {

	public abstract void onResumeUploadSuccess(int id);
	public abstract void onResumeUploadFail(int id, String message);
	
}
