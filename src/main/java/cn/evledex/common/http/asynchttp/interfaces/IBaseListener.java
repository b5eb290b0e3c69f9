/*
 * Callback receiving a result object on success, or a task id and reason on failure.
 */
package cn.evledex.common.http.asynchttp.interfaces;

public interface IBaseListener {

	public void onSuccess(Object result);
	public void onFailed(int taskId, String reason);
}
