/*
 * Wraps HTTP calls whose work is run by a RequestThread. Every request method funnels into
 * execute, which merges the per-call header map, an optional Content-Type and the headers added
 * through addHeader into one map. It then builds a RequestThread from the shared client, this
 * object's context, the priority and the response handler, and starts it. Priority, retry count
 * and extra headers are read when execute runs, so they must be set before the request method is
 * called. cancel hands this object to a RequestCancelTask and starts it.
 */
package cn.evledex.common.http.asynchttp;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpRequest {
	/**
	 * Obtained from HttpClientManager2 in the constructor and passed to every RequestThread this
	 * object builds.
	 */
	private DefaultHttpClient httpClient = null;
	/**
	 * One context per instance, reused by every request it sends, so an attribute set on it, such
	 * as the cookie store, applies to all later requests.
	 */
	private HttpContext httpContext = null;
	/**
	 * -1 means unset, and execute then leaves the RequestThread's own retry count alone.
	 */
	private int retryCount = -1; 
	/**
	 * Created on the first addHeader call and copied into the header map of every later request.
	 */
	private Map<String, String> headers = null;
	/**
	 * Overwritten by each execute, so it refers only to the most recently built thread.
	 */
	RequestThread requestThread = null;
	/**
	 * Defaults to 1 and is handed to each RequestThread when it is built.
	 */
	private int priority = 1;
	
	public AsyncHttpRequest() {
		httpContext = new BasicHttpContext();
		httpClient = HttpClientManager2.getHttpClient();
	}
	
	private void get(String url, AsyncHttpResponseHandler responseHandler) {	
		execute(httpContext, url, null, "GET", null, null, responseHandler);
	}
	
	private void delete(String url, Map<String, String> headerMap, AsyncHttpResponseHandler responseHandler) {
		execute(httpContext, url, headerMap, "DELETE", null, null, responseHandler);
	}
	
	private void put(String url, Map<String, String> headerMap, RequestParams2 params, String contentType, AsyncHttpResponseHandler responseHandler) {
		execute(httpContext, url, headerMap, "PUT", contentType, params, responseHandler);
	}
	
	private void setCookieStore(CookieStore cookie) {
		if (httpContext != null) {
			// Stored under the attribute name HttpClient reads for its cookie store, so requests
			// made through this context use these cookies.
			httpContext.setAttribute("http.cookie-store", cookie);
		}
	}
	
	private void execute(HttpContext httpContext, String url, Map<String, String> headerMap, String method,
						String contentType, RequestParams2 params, AsyncHttpResponseHandler responseHandler
						) {
		// A fresh map is made only when none was given, and a caller's map is changed in place by
		// the puts below.
		if(null == headerMap)
			headerMap = new HashMap<String, String>();
		if(null != contentType)
			headerMap.put("Content-Type", contentType);
		// Merged after Content-Type, so an entry added through addHeader replaces a same-named
		// entry, including a Content-Type passed to execute.
		if(null != headers && headers.size() > 0)
			headerMap.putAll(headers);
		requestThread = new RequestThread(priority, httpClient, httpContext, url, method, params, responseHandler);
		if(retryCount != -1)
			requestThread.setRetryCount(retryCount);
		requestThread.setHeaders(headerMap);
		requestThread.start();
	}
	
	private void cancelRequest() {
		cancel();
	}

	private void getAsync(String url, AsyncHttpResponseHandler responseHandler) {
		execute(httpContext, url, null, "GET", null, null, responseHandler);
	}

	private void post(String url, AsyncHttpResponseHandler handler) {
		postWithParams(url, null, handler);
	}

	private void getWithParams(String url, RequestParams2 params, AsyncHttpResponseHandler responseHandler) {
		execute(httpContext, url, null, "GET", null, params, responseHandler);
	}

	private void put(String url, AsyncHttpResponseHandler handler) {
		putRequest(url, null, handler);
	}

	private void postWithParams(String url, RequestParams2 params, AsyncHttpResponseHandler handler) {
		execute(httpContext, url, null, "POST", null, params, handler);
	}

	private void deleteSimple(String url, AsyncHttpResponseHandler handler) {
		execute(httpContext, url, null, "DELETE", null, null, handler);
	}

	private void putWithParams(String url, RequestParams2 params, AsyncHttpResponseHandler handler) {
		putRequest(url, params, handler);
	}

	private void delete(String url, AsyncHttpResponseHandler handler) {
		execute(httpContext, url, null, "DELETE", null, null, handler);
	}

	private void putRequest(String url, RequestParams2 params, AsyncHttpResponseHandler handler) {
		execute(httpContext, url, null, "PUT", null, params, handler);
	}

	private void putAsync(String url, RequestParams2 params, AsyncHttpResponseHandler handler) {
		execute(httpContext, url, null, "PUT", null, params, handler);
	}
	
	/**
	 * Cancellation is not done inline: a RequestCancelTask built with this object is started
	 * instead.
	 */
	public final void cancel() {
		RequestCancelTask requestCancelTask = new RequestCancelTask(this);
		requestCancelTask.start();
	}
	
	public final void setPriority(int priority) {
		this.priority = priority;
	}
	
	public final void get(String url, RequestParams2 params) {
		// The handler is taken from params, so params must be non-null and carry a handler set
		// through setResponseHandler.
		execute(httpContext, url, null, "GET", null, params, params.getResponseHandler());
	}
	
	public final void getWithHandler(String url, RequestParams2 params, AsyncHttpResponseHandler handler) {
		execute(httpContext, url, null, "GET", null, params, handler);
	}
	
	/**
	 * Sets Content-Type. For example, "application/json" becomes the Content-Type header unless
	 * addHeader also set one.
	 */
	public final void post(String url, RequestParams2 params, String contentType,
			AsyncHttpResponseHandler handler) {
		execute(httpContext, url, null, "POST", contentType, params, handler);
	}
	
	/**
	 * Repeating a key replaces its earlier value.
	 */
	public final void addHeader(String key, String value) {
		if(null == headers)
			headers = new HashMap<String, String>();
		headers.put(key, value);
	}
	
	/**
	 * Any value other than -1, including 0, is forwarded to the RequestThread on the next execute.
	 */
	public final void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Like get(String, RequestParams2), this needs params to be non-null and to carry its own
	 * response handler.
	 */
	public final void postAsync(String url, RequestParams2 params) {
		postWithParams(url, params, params.getResponseHandler());
	}
	
	public final void postWithHandler(String url, RequestParams2 params, AsyncHttpResponseHandler handler) {
		postWithParams(url, params, handler);
	}
	
}
