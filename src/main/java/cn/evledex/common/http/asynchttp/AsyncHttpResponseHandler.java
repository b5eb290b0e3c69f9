/*
 * Turns an HTTP response into callbacks. sendResponseMessage reads the body, picks success or
 * failure by status code and wraps the result in a Message. That Message is posted to a Handler
 * when one was set, and otherwise handled at once on the calling thread. handleMessage unpacks it
 * and dispatches to onStart, onSuccess, onFailure, onFinish or onCancel, passing any other code to
 * handlerMessageCustom for subclasses. The onSuccess and onFailure overloads chain down to forms
 * that report to the optional listener, so a subclass can override at any level.
 */
package cn.evledex.common.http.asynchttp;

import android.os.Handler;
import android.os.Message;

import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.utils.AsyncHttpLog;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 用于处理异步请求返回结果的基类，子类可以继承overrride
 * <ul>
 * <li>onSuccess</li>
 * <li>onFailure</li>
 * </ul>
 */
public class AsyncHttpResponseHandler {

	/**
	 * Codes 0 to 4 are taken here, and subclasses use other values, which arrive through
	 * handlerMessageCustom.
	 */
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;
	protected static final int CANCEL_MESSAGE = 4;
	/**
	 * Optional; when it is null, the default onSuccess and onFailure report nothing.
	 */
	private ISimpleHttpRequestListener listener = null;
	/**
	 * When null, sendMessage calls handleMessage directly, so callbacks run on whatever thread
	 * sent the message.
	 */
	private Handler handler = null;

	public AsyncHttpResponseHandler() {
		
	}
	
	public AsyncHttpResponseHandler(ISimpleHttpRequestListener listener) {
		this.listener = listener;
	}

	protected void handleFailureMessage(int responseCode, Throwable ex) {
		onFailure(responseCode, ex);
	}

	// 未识别的消息交由子类的handlerMessageCustom处理
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			// The array layout matches sendSuccessMessage: status code, headers, body.
			Object[] successResponse = (Object[]) msg.obj;
			handleSuccessMessage(((Integer) successResponse[0]).intValue(), (Header[]) successResponse[1],
					(String) successResponse[2]);
			break;
		case FAILURE_MESSAGE:
			// The array layout matches sendFailureMessage: error code, then the throwable.
			Object[] failureResponse = (Object[]) msg.obj;
			handleFailureMessage(((Integer) failureResponse[0]).intValue(), (Throwable) failureResponse[1]);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		case CANCEL_MESSAGE:
			onCancel();
			break;

		default:
			handlerMessageCustom(msg);
			break;
		}
	}

	// 处理自定义消息
	protected void handlerMessageCustom(Message msg) {
		
	}
	
	protected void handleSuccessMessage(int responseCode, Header[] headers,
			String responseString) {
		onSuccess(responseCode, headers, responseString);
	}

	/**
	 * 提供对自定义Handler的支持
	 */
	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if (handler != null) {
			// The message is bound to the handler so it can be dispatched through it.
			msg = handler.obtainMessage(responseMessage, response);
		} else {
			// Without a handler, only what and obj are needed, because sendMessage passes the
			// message straight to handleMessage.
			msg = Message.obtain();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	public void onCancel() {

	}

	public void onFailure(int responseCode, String response, Throwable ex) {
		// Only the code and text reach the listener; the throwable is dropped.
		if (null != listener)
			listener.onFailed(responseCode, response);
	}

	public void onFailure(int responseCode, Throwable ex) {
		// ex must be non-null, and a throwable with no message gives null text.
		onFailure(responseCode, ex.getMessage(), ex);
	}

	public void onFinish() {

	}

	public void onStart() {

	}

	/**
	 * 成功的情况下，默认调用onSuccess(String response)方法，开发人员可以重写onSuccess(int, String)
	 * 或者onSuccess(int, Header[], String)方法以便获取http状态码
	 */
	public void onSuccess(int responseCode, String response) {
		onSuccess(response);
	}

	/**
	 * 成功的情况下，默认调用onSuccess(String response)方法，开发人员可以重写onSuccess(int, String)
	 * 或者onSuccess(int, Header[], String)方法以便获取http状态码
	 */
	public void onSuccess(int responseCode, Header[] headers, String response) {
		onSuccess(responseCode, response);
	}
	
	public void onSuccess(String response) {
		if (listener != null)
			listener.onSuccess(response);
	}
	
	public void sendCancelMessage() {
		sendMessage(obtainMessage(CANCEL_MESSAGE, null));
	}

	protected void sendFailureMessage(int responseCode, Throwable ex) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] {
				responseCode, ex }));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			// Callbacks then run synchronously on the sending thread, such as the one that read
			// the response.
			this.handleMessage(msg);
		}
	}

	protected void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		try {
			HttpEntity entity = null;
			HttpEntity temp = response.getEntity();
			if (temp != null) {
				// Buffering reads the whole entity into memory before it is converted to text.
				entity = new BufferedHttpEntity(temp);
				// Decoded as UTF-8; the body stays null when the response has no entity.
				responseBody = EntityUtils.toString(entity, "UTF-8");
				AsyncHttpLog.i("HttpResponse", responseBody);
			}
		} catch (IOException e) {
			// The method stops after this, so the status check below sends no second message.
			sendFailureMessage(ErrorCode.jsonResponseException.getValue(), e);
			return;
		}
		// Any status of 300 or above fails. For example, 404 sends the httpResponseException code
		// with a HttpResponseException holding 404 and its reason phrase, while 204 with no entity
		// succeeds with a null body.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(ErrorCode.httpResponseException.getValue(),
					new HttpResponseException(status.getStatusCode(),
							status.getReasonPhrase()));
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(),
					responseBody);
		}

	}

	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void sendSuccessMessage(int responseCode, Header[] headers,
			String responseBody) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] {
				responseCode, headers, responseBody }));
	}
	
	/**
	 * Only messages sent after this call go through the new Handler.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
