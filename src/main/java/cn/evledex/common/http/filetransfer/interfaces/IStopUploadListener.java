/*
 * Reports a stop-upload request through three id callbacks; only the failure one adds a message.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IStopUploadListener {

	public abstract void onStopUploadSuccess(int id);
	public abstract void onStopUploaded(int id);
	public abstract void onStopUploadFail(int id, String message);
}
