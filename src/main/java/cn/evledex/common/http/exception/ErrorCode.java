/*
 * Negative failure numbers. getCode and getValue return the same number, so unknownHostException
 * gives -5 from either.
 */
package cn.evledex.common.http.exception;

/**
 * Failure codes handed to the response handlers' onFailure.
 */
public enum ErrorCode {
	defaultExceptionCode(-1), httpResponseException(-2), jsonResponseException(-3), jsonParseException(-4),
	unknownHostException(-5), httpSocketException(-6), downloadException(-7), invalidDownloadLength(-8);

	private final int code;

	ErrorCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getValue() {
		return code;
	}
}
