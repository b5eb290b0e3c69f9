/*
 * Same callbacks as the plain listener, except that onSuccess gets the body already parsed into
 * the caller's model type M.
 */
package cn.evledex.common.http.asynchttp.interfaces;

/**
 * Result of a json request: the parsed response model, or a failure code and message.
 */
public interface ISimpleJsonRequestListener<M> {

	void onStart();

	void onSuccess(M response);

	void onFailed(int errorCode, String errorMsg);
}
