/*
 * Callback that RequestThread.cancel() fires right after aborting the live request.
 */
package cn.evledex.common.http.asynchttp.interfaces;

/**
 * Told when a request thread has been cancelled.
 */
public interface IHttpRequestCancelListener {

	void onCancelled();
}
