/*
 * Wraps one Apache DefaultHttpClient shared by all requests. The verb methods build a request with
 * withBody (DELETE directly), and send then hands it with the entity to AsyncHttpRequest, which
 * fills the entity and calls its listener. This class submits each request to a cached thread pool
 * and returns at once, while SyncHttpClient overrides send to run it on the caller's thread. The
 * client, its cookie store and a single HttpContext are shared by every request sent.
 */
package cn.evledex.calendar.net;

import android.content.Context;

import cn.evledex.calendar.framework.net.AEntity;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP client of the calendar: each call sends to the entity's url on a worker thread
 * (AsyncHttpRequest), which fills the entity and calls its listener. Besides POST and DELETE it
 * speaks the CalDAV verbs PROPFIND and MKCALENDAR.
 */
public class AsyncHttpClient {

	private static final int MAX_RETRIES = 3;
	private static final int TIMEOUT = 30 * 1000;

	protected final DefaultHttpClient httpClient;
	protected final HttpContext httpContext;
	private final ExecutorService threadPool;

	public AsyncHttpClient() {
		// The pooling connection manager lets several pool threads use this one client at the same
		// time.
		httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		HttpParams params = httpClient.getParams();
		// 30 s to establish a connection, and at most 30 s of silence while reading.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// Retries a failed request up to 3 times. With false, a request that was already fully
		// sent is not retried.
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(MAX_RETRIES, false));
		httpContext = new BasicHttpContext();
		// Idle threads are reused, and new ones are created whenever all are busy, with no upper
		// bound.
		threadPool = Executors.newCachedThreadPool();
	}

	/**
	 * Appends the params to the url, after "&" when the url already has a query.
	 */
	public static String getUrlWithQueryString(String url, RequestParams params) {
		if (params != null) {
			String paramString = params.getParamString();
			if (paramString.length() > 0) {
				// For example, "/p?a=1" with params "b=2" gives "/p?a=1&b=2". Null or empty params
				// return the url unchanged.
				url += (url.contains("?") ? "&" : "?") + paramString;
			}
		}
		return url;
	}

	public void setCookieStore(CookieStore cookieStore) {
		httpClient.setCookieStore(cookieStore);
	}

	public void post(Context context, Header[] headers, HttpEntity entity, String contentType, AEntity responder) {
		// The target is always responder.url, so the entity's url must be set before any verb
		// method is called.
		send(withBody(new HttpPost(responder.url), headers, entity, contentType), responder);
	}

	public void MKcalendar(Context context, Header[] headers, HttpEntity entity, String contentType, AEntity responder) {
		send(withBody(new DavMethod("MKCALENDAR", responder.url), headers, entity, contentType), responder);
	}

	public void propfind(Context context, Header[] headers, HttpEntity entity, String contentType, AEntity responder) {
		send(withBody(new DavMethod("PROPFIND", responder.url), headers, entity, contentType), responder);
	}

	public void delete(Context context, Header[] headers, AEntity responder) {
		HttpDelete delete = new HttpDelete(responder.url);
		if (headers != null) {
			delete.setHeaders(headers);
		}
		send(delete, responder);
	}

	protected HttpUriRequest withBody(HttpEntityEnclosingRequestBase request, Header[] headers, HttpEntity entity,
			String contentType) {
		if (headers != null) {
			// setHeaders replaces all of the request's headers. Content-Type is set afterwards, so
			// contentType overrides a Content-Type in the headers array.
			request.setHeaders(headers);
		}
		if (entity != null) {
			request.setEntity(entity);
		}
		if (contentType != null) {
			request.setHeader("Content-Type", contentType);
		}
		return request;
	}

	/**
	 * Runs the request on the pool; SyncHttpClient runs it on the calling thread.
	 */
	protected void send(HttpUriRequest request, AEntity responder) {
		// Returns at once. AsyncHttpRequest then fills the entity and calls its listener on a pool
		// thread, not on the caller's.
		threadPool.submit(new AsyncHttpRequest(httpClient, httpContext, request, responder));
	}

	/**
	 * A request with a body and any method name (the WebDAV/CalDAV verbs).
	 */
	static class DavMethod extends HttpEntityEnclosingRequestBase {
		private final String method;

		DavMethod(String method, String url) {
			this.method = method;
			// URI.create throws IllegalArgumentException for a url that is not a valid URI, before
			// anything is sent.
			setURI(URI.create(url));
		}

		@Override
		public String getMethod() {
			return method;
		}
	}
}
