/*
 * Extends the response handler for file transfers identified by a transfer id. The constructor
 * looks up the transfer record through the file transfer manager, and the update methods write the
 * file size, status or transferred length back to that record. Transfer messages use codes near
 * Integer.MAX_VALUE, so the base dispatcher passes them to handlerMessageCustom, which routes them
 * to onTransferStart, onTransferPause, onTransferSuccess and onTransferFinish. These are empty
 * here for subclasses to fill, and a cancel is reported as a pause.
 */
package cn.evledex.common.http.asynchttp;

import android.os.Message;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;

import java.util.Map;

public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {

	protected int transferId = -1;
	protected long fileSize = 0;
	/**
	 * 1024 * 10 = 10240 bytes.
	 */
	protected static final int BUFFER_SIZE = 1024 * 10;
	protected FileTransfer mFileTransfer = null;
	/**
	 * The four codes from MAX_VALUE-4 to MAX_VALUE-1 stay clear of the base codes 0 to 4, so they
	 * never hit the base switch.
	 */
	protected static final int SUCCESS_TRANSFER_MESSAGE = Integer.MAX_VALUE - 4;
	protected static final int PAUSE_TRANSFER_MESSAGE = Integer.MAX_VALUE - 3;
	protected static final int START_TRANSFER_MESSAGE = Integer.MAX_VALUE - 1;
	protected static final int FINISH_TRANSFER_MESSAGE = Integer.MAX_VALUE - 2;
	protected IFileTransferManager fileTransferManager = null;

	public BinaryHttpResponseHandler(int transferId) {
		this.transferId = transferId;
		fileTransferManager = FileTransferFactory.getFileTransferManager();
		// A snapshot taken once; the update methods below look the record up again instead of
		// using it.
		mFileTransfer = this.getFileTransferInfo();
	}
	
	public void addHttpHeader(Map<String, String> headerParam) {
		
	}

	public long getFileSize() {
		return fileSize;
	}

	protected FileTransfer getFileTransferInfo() {
		return fileTransferManager.findTransferInfoById(transferId);
	}

	@Override
	protected void handlerMessageCustom(Message msg) {
		switch(msg.what) {
		case PAUSE_TRANSFER_MESSAGE:
			onTransferPause();
			break;
		case START_TRANSFER_MESSAGE:
			onTransferStart();
			break;
		case SUCCESS_TRANSFER_MESSAGE:
			onTransferSuccess();
			break;
		case FINISH_TRANSFER_MESSAGE:
			onTransferFinish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A cancel is treated as a pause, so subclasses react to both in onTransferPause.
	 */
	@Override
	public void onCancel() {
		this.onTransferPause();
	}

	protected void onTransferFinish() {
		
	}

	protected void onTransferPause() {
		
	}

	protected void onTransferStart() {
		
	}

	protected void onTransferSuccess() {
		
	}

	protected void sendFinishTransferMessage() {
		sendMessage(obtainMessage(FINISH_TRANSFER_MESSAGE, null));
	}
	
	protected void sendStartTransferMessage() {
		sendMessage(obtainMessage(START_TRANSFER_MESSAGE, null));
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Builds an update row holding only the new size and a where row holding only the id. It
	 * returns 0 without writing when no record exists for transferId, and otherwise returns the
	 * manager's result.
	 */
	protected int updateFileSize(long fileSize) {
		int result = 0;
		FileTransfer transferInfo = this.getFileTransferInfo();
		if (null != transferInfo) {
			FileTransfer ft = new FileTransfer();
			ft.setFileSize(fileSize);
			FileTransfer where = new FileTransfer();
			where.setId(transferInfo.getId());
			result = fileTransferManager.updateFileTransfer(ft,
					where);
		}
		return result;
	}

	/**
	 * Same pattern as updateFileSize, but only the status field is set in the update row.
	 */
	protected int updateTransferStatus(int status) {
		int result = 0;
		FileTransfer transferInfo = this.getFileTransferInfo();
		if (null != transferInfo) {
			FileTransfer ft = new FileTransfer();
			ft.setTransferStatus(status);
			FileTransfer where = new FileTransfer();
			where.setId(transferInfo.getId());
			result = fileTransferManager.updateFileTransfer(ft,
					where);
		}
		return result;
	}

	/**
	 * Unlike the two methods above, this goes to the manager by transferId without first checking
	 * that a record exists.
	 */
	protected int updateTransferedFileSize(long completeLength) {
		return fileTransferManager.updateTransferedFileSize(
				transferId, completeLength);
	}
}
