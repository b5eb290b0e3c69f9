package cn.evledex.common.http.asynchttp;

import android.os.Message;

import cn.evledex.common.http.asynchttp.adapter.BaseJsonHttpResponseAdapter;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;
import cn.evledex.common.http.asynchttp.model.BaseResponse;
import cn.evledex.common.http.exception.AsyncHttpException;
import cn.evledex.common.http.exception.ErrorCode;

import com.google.gson.Gson;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Response handler that parses the response body with Gson into the given
 * model class and passes the result to an {@link ISimpleJsonRequestListener}.
 */
public class JsonHttpResponseHandler<M extends BaseResponse<M>> extends
		AsyncHttpResponseHandler {

	/**
	 * Message code for a parsed JSON result; any other code goes to the superclass handler.
	 */
	protected static final int SUCCESS_JSON_MESSAGE = 100;
	// 实体类
	private Class<M> modelClass = null;
	// 回调函数
	private ISimpleJsonRequestListener<M> listener2 = null;
	// 响应适配器
	private BaseJsonHttpResponseAdapter<M> responseAdapter = null;

	//
	// Callbacks to be overridden, typically anonymously
	//

	/**
	 * Fired when a request returns a parsed response. Checks it with the
	 * response adapter, if one is set, and notifies the listener.
	 * 
	 * @param response
	 *            the parsed response object
	 */
	public void onSuccess(M response) {
		// 此处检查返回的数据格式
		
		if (responseAdapter != null && !responseAdapter.checkResponseData(response)){
			// Data that fails the adapter check becomes a failure carrying the adapter's own code
			// and message.
			int errorCode = responseAdapter.getErrorCode();
			String errorMsg = responseAdapter.getErrorMsg();
			onFailure(errorCode, new AsyncHttpException(errorMsg + "[" + errorCode + "]"));
		}else{
			if(listener2 != null) listener2.onSuccess(response);
		}
	}

	/**
	 * Fired when a request returns a parsed response.
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param response
	 *            the parsed response object
	 */
	public void onSuccess(int statusCode, M response) {
		onSuccess(response);
	}

	/**
	 * Fired when a request returns a parsed response.
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param headers
	 *            the headers of the http response
	 * @param response
	 *            the parsed response object
	 */
	public void onSuccess(int statusCode, Header[] headers, M response) {
		onSuccess(statusCode, response);
	}

	public JsonHttpResponseHandler(Class<M> modelClass,
			ISimpleJsonRequestListener<M> listener) {
		super();
		this.listener2 = listener;
		this.modelClass = modelClass;
	}

	@Override
	public void onFailure(int statusCode, String responseBody, Throwable e) {
		if (listener2 != null)
			listener2.onFailed(statusCode, responseBody);
	}

	@Override
	protected void handleFailureMessage(int failCode, Throwable throwable) {
		onFailure(failCode, throwable);
	}

	@Override
	protected void handleMessage(Message msg) {
		
		switch (msg.what) {
		case SUCCESS_JSON_MESSAGE:
			Object[] response = (Object[]) msg.obj;
			handleSuccessJsonMessage((Integer) response[0],
					(Header[]) response[1], (M) response[2]);
			break;
		default:
			super.handleMessage(msg);
		}
	}

	protected void handleSuccessJsonMessage(int statusCode, Header[] headers,
			M jsonResponse) {
		// A null model, from a 204 or a body that is not JSON, is reported as a failure instead of
		// a success.
		if (jsonResponse != null)
			onSuccess(statusCode, headers, jsonResponse);
		else
			onFailure(ErrorCode.unknownHostException.getCode(), new AsyncHttpException("非json字符串 "));
	}

	@Override
	protected void sendSuccessMessage(int statusCode, Header[] headers,
			String responseBody) {
		// A 204 response has no body, so parsing is skipped and a null model is posted.
		if (statusCode != HttpStatus.SC_NO_CONTENT) {
			try {
				M jsonResponse = parseResponse(responseBody);
				// Parsing runs here and the result is posted as a message, so the callbacks run in
				// handleMessage.
				sendMessage(obtainMessage(SUCCESS_JSON_MESSAGE, new Object[] {
						Integer.valueOf(statusCode), headers, jsonResponse }));
			} catch (AsyncHttpException ex) {
				sendFailureMessage(ex.getExceptionCode(), ex);
			}
		} else {
			sendMessage(obtainMessage(SUCCESS_JSON_MESSAGE, new Object[] {
					Integer.valueOf(statusCode), headers, null }));
		}
	}

	protected M parseResponse(String responseBody) {
		M jsonResponse = null;

		// responseBody must not be null. Surrounding whitespace is trimmed before the first
		// character is checked.
		responseBody = responseBody.trim();
		Gson gsonFactory = new Gson();
		// Any body not starting with '{' or '[' gives null, not an exception.
		if (responseBody.startsWith("{") || responseBody.startsWith("[")) { // jsonString
			try {
				jsonResponse = gsonFactory.fromJson(responseBody, modelClass);
			} catch (Exception e) {
				// Gson errors are wrapped with the JSON parse error code so that
				// sendSuccessMessage can turn them into a failure.
				throw new AsyncHttpException(
						ErrorCode.jsonParseException.getCode(), e);
			}
		}

		return jsonResponse;
	}

	public void setResponseAdapter(BaseJsonHttpResponseAdapter<M> responseAdapter) {
		this.responseAdapter = responseAdapter;
	}

}
