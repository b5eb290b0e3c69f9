/*
 * Holds one upload or download job and turns it into an HTTP request on demand. A scheduler sets
 * id, type, holder, priority and status, then calls execute(), which builds a fresh
 * AsyncHttpRequest and sends either a GET with the download parameters or an async POST with the
 * upload parameters to the holder's URL. cancel() stops that request, or, before any request
 * exists, sends a cancel message through the matching response handler.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.asynchttp.AsyncHttpRequest;
import cn.evledex.common.http.asynchttp.DownloadRequestParams;
import cn.evledex.common.http.asynchttp.UploadRequestParams;
import cn.evledex.common.http.filetransfer.vo.RequestHolder;
import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferType;

public final class TransferTask {
	
	private Context context = null;
	private int priority = Priority.normalPriority.getValue();
	private int type = 0;
	private int id = 0;
	private int status = 0;
	private RequestHolder holder = null;
	private AsyncHttpRequest request = null;
	
	/**
	 * 停止传输任务
	 */
	private void stopTransfer() {
		if (request != null)
			request.cancel();
		else if (type == TransferType.download.getValue())
			holder.getDownloadParams().getResponseHandler().sendCancelMessage();
		else
			holder.getUploadParams().getResponseHandler().sendCancelMessage();
	}

	private Context getContext() {
		return context;
	}

	private int getType() {
		return type;
	}

	private RequestHolder getHolder() {
		return holder;
	}

	public final void execute() {
		// Each call replaces the stored request, so cancel() only reaches the most recent one.
		request = new AsyncHttpRequest();
		request.setPriority(2);
		// A type that matches neither download nor upload leaves the new request unsent.
		if (type == TransferType.download.getValue()) {
			DownloadRequestParams params = holder.getDownloadParams();
			request.get(holder.getUrl(), params);
		} else if (type == TransferType.upload.getValue()) {
			UploadRequestParams params = holder.getUploadParams();
			request.postAsync(holder.getUrl(), params);
		}
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	public final void setHolder(RequestHolder holder) {
		this.holder = holder;
	}


	/**
	 * 设置任务类型
	 * @param type
	 */
	public final void setType(int type) {
		this.type = type;
	}

	/**
	 * 取消传输任务
	 *
	 */
	public final void cancel() {
		// request is null only while execute has not yet run. In that case, any type other than
		// download falls through to the upload parameters.
		if (request != null)
			request.cancel();
		else {
			if (type == TransferType.download.getValue()) {
				holder.getDownloadParams().getResponseHandler().sendCancelMessage();
			} else
				holder.getUploadParams().getResponseHandler().sendCancelMessage();
		}
	}
	
	/**
	 * 设置任务id
	 * @param id 任务id
	 */
	public final void setId(int id) {
		this.id = id;
	}
	
	/**
	 * 取得任务Id
	 * @return 任务id
	 */
	public final int getId() {
		return this.id;
	}
	
	/**
	 * 设置任务执行状态
	 * @param status 
	 */
	public final void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * 取得任务执行状态
	 * @return
	 */
	public final int getStatus() {
		return this.status;
	}
	
	/**
	 * 设置任务优先级
	 * @param priority 优先级
	 */
	public final void setPriority(int priority) {
		this.priority = priority;
	}
	
	/**
	 * 取得任务优先级
	 * @return 优先级
	 */
	public final int getPriority() {
		return this.priority;
	}
}
