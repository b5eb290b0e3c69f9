/*
 * Streams an HTTP download body into a local file, resuming from the byte count stored in the
 * transfer record, and reports each stage to a shared list of download listeners. addDownloadRange
 * must run before the request so that resumeOffset holds the stored count. sendResponseMessage
 * then picks the total length, seeks past the saved part on a 206 reply, writes chunks while
 * saving progress, and ends in onTransferSuccess or sendFailureMessage. The status in the transfer
 * record decides whether a failure is reported as a pause or a fail. onFailure, onTransferPause
 * and onTransferSuccess each call onTransferFinish to drop the task from TransferScheduler.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.exception.AsyncHttpException;
import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.manager.TransferScheduler;
import cn.evledex.common.http.utils.AsyncHttpLog;
import cn.evledex.common.http.values.TransferStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class DownloadHttpResponseHandler extends BinaryHttpResponseHandler {

	private static final String logTag = DownloadHttpResponseHandler.class.getSimpleName();
	/**
	 * Bytes already saved before this request; it stays 0 until addDownloadRange copies it from
	 * the record, and sendResponseMessage uses it only on a 206 reply.
	 */
	private long resumeOffset = 0;//恢复偏移量
	private List<IDownloadListener> listeners = null;

	public DownloadHttpResponseHandler(int threadId, List<IDownloadListener> listeners) {
		super(threadId);
		this.listeners = listeners;
	}

	/**
	 * 添加文件下载的断点续传Range请求头和跳转位置
	 */
	public void addDownloadRange(Map<String, String> headers) {
		// With a saved count of 0 no range header is added, so the whole file is requested; 4096
		// saved bytes give "bytes=4096-".
		resumeOffset = mFileTransfer.getTransferedSize();
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		if (resumeOffset != 0) {
			headers.put("range", "bytes=" + resumeOffset + "-");	
		}
	}

	@Override
	public void onFailure(int statusCode, String content, Throwable error) {
		AsyncHttpLog.e(logTag, "下载失败[" + transferId + "]!!!!!");
		//根据文件传输信息表判断下载状态
		FileTransfer transfer = getFileTransferInfo();
		// Nothing is reported when the record already says success; a missing record or a cancel
		// or pause status is reported as a pause, and the stored status is left unchanged.
		if(transfer == null || (transfer.getTransferStatus() != 
				TransferStatus.success.getValue())){
			if(transfer == null || (transfer.getTransferStatus() == 
					TransferStatus.cancel.getValue() || 
					transfer.getTransferStatus() == TransferStatus.pause.getValue())){
				if(listeners != null){
					synchronized (listeners) {
						// Listeners are called last to first while holding the list's lock, so
						// code that synchronizes on the same list can't change it during the loop;
						// every notification below does the same.
						for(int i=listeners.size()-1;i>=0;i--){
							listeners.get(i).onDownloadPause(transferId);
						}
					}
				}
			}else{
				updateTransferStatus(TransferStatus.fail.getValue());
				if(listeners != null){
					synchronized (listeners) {
						for(int i=listeners.size()-1;i>=0;i--){
							listeners.get(i).onDownloadFail(transferId, statusCode, content);
						}
					}
				}
			}
		}
		onTransferFinish();
	}

	/**
	 * onTransferSuccess marks the record done, removes the scheduler task and notifies listeners
	 * before the record is deleted.
	 */
	public void onFileNotExist() {
		AsyncHttpLog.d(logTag, "删除服务器不存在的文件!");
		onTransferSuccess();
		//删除数据库的内容, 防止继续无意义的下载
		fileTransferManager.removeDownload(transferId, null);
	}

	@Override
	protected void onTransferFinish() {
		TransferScheduler.removeTask(transferId);
	}

	@Override
	protected void onTransferPause() {
		AsyncHttpLog.e(logTag, "停止下载[" + transferId + "]!!!!!");
		//根据文件传输信息表判断下载状态
		FileTransfer transfer = getFileTransferInfo();
		// Only an existing, unfinished record is switched to pause; onTransferFinish runs either
		// way.
		if(transfer != null && transfer.getTransferStatus() != TransferStatus.success.getValue()){
			updateTransferStatus(TransferStatus.pause.getValue());
			if(listeners != null){
				synchronized (listeners) {
					for(int i=listeners.size()-1;i>=0;i--){
						listeners.get(i).onDownloadPause(transferId);
					}
				}
			}
		}
		onTransferFinish();
	}

	@Override
	protected void onTransferStart() {
		updateTransferStatus(TransferStatus.working.getValue());
		if(listeners != null){
			synchronized (listeners) {
				for(int i=listeners.size()-1;i>=0;i--){
					listeners.get(i).onStartDownload(transferId);
				}
			}
		}
	}

	@Override
	protected void onTransferSuccess() {
		AsyncHttpLog.e(logTag, "下载成功[" + transferId + "]!!!!!");
		updateTransferStatus(TransferStatus.success.getValue());
		FileTransfer transfer = getFileTransferInfo();
		// Forces the saved count to equal the total so the record reads complete, even when fewer
		// bytes were written, as after onFileNotExist.
		if(transfer != null &&
				transfer.getFileSize() != transfer.getTransferedSize()){
			updateTransferedFileSize(transfer.getFileSize());
		}
		onTransferFinish();
		if(listeners != null){
			synchronized (listeners) {
				for(int i=listeners.size()-1;i>=0;i--){
					listeners.get(i).onDownloadSuccess(transferId);
				}
			}
		}
	}

	@Override
	protected void sendResponseMessage(HttpResponse response) {
		byte[] buffer = new byte[10240];
		HttpEntity entity = response.getEntity();
		
		final FileTransfer fileTransfer = getFileTransferInfo();
		
		long contentLen = 0;
		// A positive size already in the record wins, so a resumed request uses the full-file size
		// rather than the partial reply's length: record 1000, resumed at 400, reply 600 gives
		// 1000.
		if(fileTransfer != null && 
				fileTransfer.getFileSize() > 0){
			contentLen = fileTransfer.getFileSize();
		}else{
			// For chunked replies the fileSize field is preferred when it is 0 or more, since an
			// entity of unknown length reports a negative length.
			if (entity.isChunked()) {//Transfer-Encoding:chunked
				if (fileSize >= 0) {
					contentLen = fileSize;
				} else{
					contentLen = entity.getContentLength();
				}
			} else {
				contentLen = entity.getContentLength();
			}
		}
		
		// A zero or negative total aborts before any file is opened; otherwise the total is stored
		// in the record.
		if(contentLen <= 0){
			sendFailureMessage(ErrorCode.invalidDownloadLength.getCode(), 
					new AsyncHttpException("下载文件长度无效"));
			return;
		}else{
			//更新数据库的文件长度
			updateFileSize(contentLen);
		}
		
		long readLen = 0;
		RandomAccessFile randomAccessFile = null;
		File downloadFile = new File(mFileTransfer.getLocalFileDir(), 
				mFileTransfer.getFileName());
		if(!downloadFile.getParentFile().exists()){
			downloadFile.getParentFile().mkdirs();
		}
		
		try {
			boolean createNew = false;
			if(!downloadFile.exists()){
				createNew = true;
			}
			
			//访问这个文件
			randomAccessFile = new RandomAccessFile(downloadFile, "rw");
			
			// Only a new file is pre-sized; an existing partial file keeps its bytes so a resume
			// can write after them.
			if(createNew){
				randomAccessFile.setLength(contentLen);//设置文件大小
			}
			long skipLen = 0;//跳过的文件长度
			// A 200 reply means the range was ignored, so writing restarts at byte 0 and readLen
			// counts from 0 over the existing file.
			if(response.getStatusLine().getStatusCode() == 206 && resumeOffset > 0){
				skipLen = resumeOffset;
				AsyncHttpLog.w(logTag, "支持断点下载!");
			}
			
			readLen += skipLen;
			
			int intRead = 0;
			
			InputStream inputStream = null;
			try {
				inputStream = entity.getContent();
				
				AsyncHttpLog.d(logTag, "从" + skipLen + "位置开始下载");
				randomAccessFile.seek(skipLen);
				
				// With total 1000 and offset 400, writing starts at byte 400 and readLen at 400;
				// 600 more bytes bring it to 1000 and onTransferSuccess runs.
				while (readLen != contentLen && intRead != -1) {
					intRead = inputStream.read(buffer);
					if (intRead != -1) {
						readLen += intRead;
						// 更新传输进度到数据库，此时UI显示最新的进度
						// 每捕抓到新的数据就进行读的进度更新提示
						randomAccessFile.write(buffer, 0, intRead);
						// The count is saved after each buffer of up to 10240 bytes, so the record
						// holds the resume point if the transfer stops.
						updateTransferedFileSize(readLen);
						AsyncHttpLog.d(logTag, "下载进度:" + readLen + "/"
								+ contentLen);
						if(listeners != null){
							synchronized (listeners) {
								for(int i=listeners.size()-1;i>=0;i--){
									listeners.get(i).onDownloading(transferId, readLen,
											contentLen);
								}
							}
						}
					}else{
						// If the stream ends early, the transfer is reported as failed and the
						// received count stays as the resume point.
						if(readLen != contentLen){
							sendFailureMessage(ErrorCode.downloadException.getCode(),
									new AsyncHttpException("下载数据不完整!"));
						}
						break;
					}
				}
				if(readLen == contentLen){//下载完成
					onTransferSuccess();
				}else if(readLen > contentLen){
					sendFailureMessage(ErrorCode.defaultExceptionCode.getCode(), new AsyncHttpException("本地文件长度超过总长度!"));
				}
			} catch (IllegalStateException e) {
				sendFailureMessage(ErrorCode.downloadException.getCode(), e);
				e.printStackTrace();
			} catch (SocketException e) {
				sendFailureMessage(ErrorCode.httpSocketException.getCode(), e);
			} catch (IOException e) {
				sendFailureMessage(ErrorCode.downloadException.getCode(), e);
				e.printStackTrace();
			} finally {
				try {
					// This runs on every outcome of the inner block; randomAccessFile is non-null
					// here because its constructor succeeded.
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (FileNotFoundException e1) {
			// Thrown when the file can't be opened in "rw" mode, such as when mkdirs could not
			// create its directory.
			sendFailureMessage(ErrorCode.defaultExceptionCode.getCode(), new AsyncHttpException("文件不存在!"));
		} catch (IOException err){
			// Reached when setLength fails; the inner finally hasn't run, so the file is closed
			// here.
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			sendFailureMessage(ErrorCode.defaultExceptionCode.getCode(), new AsyncHttpException("IO异常!"));
		} 
		
	}

}
