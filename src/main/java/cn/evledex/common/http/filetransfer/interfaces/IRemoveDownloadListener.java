/*
 * Reports whether removing a download by id succeeded, or why it failed.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IRemoveDownloadListener {

	public abstract void onRemoveSuccess(int id);
	public abstract void onRemoveFail(int id, String message);
}
