/*
 * Implemented by callers of plain requests; the errorCode given to onFailed is a bare int, not an
 * enum.
 */
package cn.evledex.common.http.asynchttp.interfaces;

/**
 * Result of a plain http request: the body text, or a failure code and message.
 */
public interface ISimpleHttpRequestListener {

	void onStart();

	void onSuccess(String response);

	void onFailed(int errorCode, String errorMsg);
}
