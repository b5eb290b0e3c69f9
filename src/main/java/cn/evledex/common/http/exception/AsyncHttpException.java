/*
 * Unchecked exception for the async HTTP layer that logs as it is built. Code-taking constructors
 * log the code's decimal text and message-taking ones log the message, all through AsyncHttpLog at
 * error level. A separate integer code can be attached afterwards.
 */
package cn.evledex.common.http.exception;

import cn.evledex.common.http.utils.AsyncHttpLog;

public class AsyncHttpException extends RuntimeException{

	private static final long serialVersionUID = 1l;
	private static final String TAG = AsyncHttpException.class.getName();
	/**
	 * Stays -1 until setExceptionCode assigns it.
	 */
	private int exceptionCode = -1;
	
	public AsyncHttpException(int code, String message) {
		super(message);
		AsyncHttpLog.e(TAG, code+"");
	}

	public AsyncHttpException(int code, Throwable cause) {
		// The message becomes the code's decimal text, so code 404 gives the message "404".
		super(code + "", cause);
		AsyncHttpLog.e(TAG, code+"");
	}

	public AsyncHttpException(String message) {
		super(message);
		AsyncHttpLog.e(TAG, message);
	}

	public AsyncHttpException(String message, Throwable cause) {
		super(message, cause);
		AsyncHttpLog.e(TAG, message);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

	public void setExceptionCode(int exceptionCode) {
		this.exceptionCode = exceptionCode;
	}
}
