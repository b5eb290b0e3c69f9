/*
 * Reports a re-download's outcome: success by id, or failure with a message.
 */
package cn.evledex.common.http.filetransfer.interfaces;

public interface IReDownloadListener {

	void  onReDownloadSuccess(int id);
	void onReDownloadFail(int id, String message);
}
