/*
 * Has only a default code, -1, the same number as ErrorCode.defaultExceptionCode.
 */
package cn.evledex.common.http.exception;

/**
 * Codes of exceptions raised inside the http library itself.
 */
public enum ExceptionCode {
	defaultExceptionCode(-1);

	private final int code;

	ExceptionCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
