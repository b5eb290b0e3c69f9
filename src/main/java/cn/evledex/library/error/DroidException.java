/*
 * Unchecked base exception for the library that logs its message as an error as soon as it is
 * constructed.
 */
package cn.evledex.library.error;

import cn.evledex.library.util.EvtLog;

public class DroidException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private static final String TAG = DroidException.class.getName();

	public DroidException(String detailMessage) {
		super(detailMessage);
		EvtLog.e(TAG, detailMessage);
	}

	public DroidException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		// Only the message is logged; the cause is not passed to EvtLog.
		EvtLog.e(TAG, detailMessage);
	}
}
