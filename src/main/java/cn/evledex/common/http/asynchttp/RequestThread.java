/*
 * Executes one HTTP request on the background pool and feeds its life cycle to an
 * AsyncHttpResponseHandler. run() builds the request from url, method, params and headers,
 * executes it on the shared client, and on an IOException retries up to retryCount extra times,
 * rebuilding the request each time. cancel() may be called from another thread: the volatile
 * cancelled flag and request field let it abort the live connection. After that, run() sends no
 * response, failure or finish message.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.asynchttp.interfaces.IHttpRequestCancelListener;
import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.utils.AsyncHttpLog;
import cn.evledex.common.threadpool.manager.ThreadTaskObject;

import java.io.IOException;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Runs one request of AsyncHttpRequest on the background pool and reports it to the response
 * handler: start, then the response (or a failure), then finish. A cancelled request aborts its
 * connection and reports nothing more.
 */
class RequestThread extends ThreadTaskObject {

	private static final String TAG = "RequestThread";

	private final DefaultHttpClient httpClient;
	private final HttpContext httpContext;
	private final String url;
	private final String method;
	private final RequestParams2 params;
	private final AsyncHttpResponseHandler responseHandler;

	private int retryCount = 0;
	private Map<String, String> headers = new HashMap<String, String>();
	private IHttpRequestCancelListener cancelListener;

	/**
	 * Written by cancel() on the caller's thread and read by run() on the pool thread, hence
	 * volatile.
	 */
	private volatile boolean cancelled = false;
	/**
	 * The request now executing; it is replaced on every retry, so cancel() aborts the current one
	 * and not a spent one.
	 */
	private volatile HttpRequestBase request;

	RequestThread(int priority, DefaultHttpClient httpClient, HttpContext httpContext, String url, String method,
			RequestParams2 params, AsyncHttpResponseHandler responseHandler) {
		super(priority, null);
		this.httpClient = httpClient;
		this.httpContext = httpContext;
		this.url = url;
		this.method = method;
		this.params = params;
		this.responseHandler = responseHandler;
	}

	void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	void setHeaders(Map<String, String> headers) {
		this.headers = headers == null ? new HashMap<String, String>() : headers;
	}

	void setCancelListener(IHttpRequestCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	void cancel() {
		cancelled = true;
		HttpRequestBase r = request;
		if (r != null) {
			r.abort();
		}
		if (cancelListener != null) {
			cancelListener.onCancelled();
		}
	}

	@Override
	public void run() {
		// A task cancelled before the pool ran it sends no messages at all, not even start.
		if (cancelled) {
			return;
		}
		if (responseHandler != null) {
			responseHandler.sendStartMessage();
		}
		try {
			request = buildRequest();
			// Attempt 0 is the first try. With retryCount 2, an IOException on attempts 0 and 1
			// leads to a rebuild, and one on attempt 2 is reported as a failure.
			for (int attempt = 0;; attempt++) {
				try {
					HttpResponse response = httpClient.execute(request, httpContext);
					if (!cancelled && responseHandler != null) {
						responseHandler.sendResponseMessage(response);
					} else {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							try {
								entity.consumeContent();
							} catch (IOException ignored) {
								AsyncHttpLog.e(TAG, "release response failed: " + url + " " + ignored);
							}
						}
					}
					break;
				} catch (IOException e) {
					// An abort from cancel() surfaces here as an IOException and is dropped, not
					// reported.
					if (cancelled) {
						break;
					}
					// An unknown host is never retried, since the same lookup would fail again.
					boolean retry = attempt < retryCount && !(e instanceof UnknownHostException);
					if (!retry) {
						AsyncHttpLog.e(TAG, "request failed: " + url + " " + e);
						if (responseHandler != null) {
							responseHandler.sendFailureMessage(codeOf(e), e);
						}
						break;
					}
					// A fresh request object for each attempt; this is the one cancel() will now
					// abort.
					request = buildRequest();
				}
			}
		} catch (RuntimeException e) {
			if (!cancelled && responseHandler != null) {
				responseHandler.sendFailureMessage(ErrorCode.defaultExceptionCode.getCode(), e);
			}
		} finally {
			// Finish follows start in every run that was not cancelled, on success and on failure
			// alike.
			if (!cancelled && responseHandler != null) {
				responseHandler.sendFinishMessage();
			}
		}
	}

	private HttpRequestBase buildRequest() {
		// The query string is rebuilt from params on each build, so every retry sends the same
		// url.
		String fullUrl = params == null ? url : params.getUrlWithQueryString(url);
		URI uri = URI.create(fullUrl);
		HttpRequestBase r;
		// Method names are compared case-sensitively. Anything other than exactly POST, PUT or
		// DELETE, null included, becomes a GET.
		if ("POST".equals(method)) {
			r = withEntity(new HttpPost(uri));
		} else if ("PUT".equals(method)) {
			r = withEntity(new HttpPut(uri));
		} else if ("DELETE".equals(method)) {
			r = new HttpDelete(uri);
		} else {
			r = new HttpGet(uri);
		}
		// Copies the configured headers so the handler hooks below add to a per-request map and
		// the field stays unchanged across retries.
		Map<String, String> all = new HashMap<String, String>(headers);
		if (responseHandler instanceof BinaryHttpResponseHandler) {
			((BinaryHttpResponseHandler) responseHandler).addHttpHeader(all);
		}
		// A range header for resuming is added only when the handler and the params are both
		// download types and the params ask for breakpoint transfer.
		if (responseHandler instanceof DownloadHttpResponseHandler && params instanceof DownloadRequestParams
				&& ((DownloadRequestParams) params).isBreakpointsTransfer()) {
			((DownloadHttpResponseHandler) responseHandler).addDownloadRange(all);
		}
		for (Map.Entry<String, String> h : all.entrySet()) {
			r.setHeader(h.getKey(), h.getValue());
		}
		return r;
	}

	private HttpRequestBase withEntity(HttpEntityEnclosingRequestBase r) {
		if (params != null) {
			HttpEntity entity = params.getEntity();
			if (entity != null) {
				r.setEntity(entity);
			}
		}
		return r;
	}

	/**
	 * Maps the final IOException to an ErrorCode number; every IOException that is neither an
	 * unknown host nor a socket error gets the default code.
	 */
	private static int codeOf(IOException e) {
		if (e instanceof UnknownHostException) {
			return ErrorCode.unknownHostException.getCode();
		}
		if (e instanceof SocketException) {
			return ErrorCode.httpSocketException.getCode();
		}
		return ErrorCode.defaultExceptionCode.getCode();
	}
}
