/*
 * Holds the error state a subclass sets inside checkResponseData. The getters only carry meaning
 * after a check has returned false.
 */
package cn.evledex.common.http.asynchttp.adapter;

/**
 * Checks a parsed json response for a server-side error; when the check fails the handler reports
 * getErrorCode / getErrorMsg as a failure.
 */
public abstract class BaseJsonHttpResponseAdapter<M> {

	/**
	 * Zero and empty until a failed check sets them.
	 */
	protected int errorCode = 0;
	protected String errorMsg = "";

	/**
	 * True when the response is a success; otherwise sets errorCode and errorMsg.
	 */
	public abstract boolean checkResponseData(M response);

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
