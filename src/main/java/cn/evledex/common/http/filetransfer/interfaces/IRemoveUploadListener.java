/*
 * Reports whether removing an upload by id succeeded, or why it failed.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IRemoveUploadListener {

	public abstract void onRemoveUploadSuccess(int id);
	public abstract void onRemoveUploadFail(int id, String message);
}
