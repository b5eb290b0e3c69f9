/*
 * Reports a re-upload's outcome: success by id, or failure with a message.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IReUploadListener {

	public abstract void onReUploadSuccess(int id);
	
	public abstract void onReUploadFail(int id, String message);
	
}
