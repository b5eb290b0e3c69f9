/*
 * Parameters for a download request that sends no body and carries one flag for resuming.
 */
package cn.evledex.common.http.asynchttp;

import org.apache.http.HttpEntity;

/**
 * A download: no body; with breakpointsTransfer the request resumes from the bytes already saved
 * (a Range header added by the DownloadHttpResponseHandler).
 */
public class DownloadRequestParams extends BaseRequestParams {

	/**
	 * False by default; this class only stores the flag for whatever reads isBreakpointsTransfer.
	 */
	private boolean breakpointsTransfer = false;

	public DownloadRequestParams() {
	}

	@Override
	public HttpEntity getEntity() {
		return null;
	}

	public boolean isBreakpointsTransfer() {
		return breakpointsTransfer;
	}

	public void setBreakpointsTransfer(boolean breakpointsTransfer) {
		this.breakpointsTransfer = breakpointsTransfer;
	}
}
