/*
 * Hands out the file-transfer manager, obtained from SingletonFactory for FileTransferManager and
 * exposed only as IFileTransferManager.
 */
package cn.evledex.common.http.filetransfer;

import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.filetransfer.manager.FileTransferManager;
import cn.evledex.common.singletonfactory.SingletonFactory;

public class FileTransferFactory {

	public static IFileTransferManager getFileTransferManager() {
		return SingletonFactory.getInstance(FileTransferManager.class);
	}
}
