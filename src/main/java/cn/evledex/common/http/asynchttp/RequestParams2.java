/*
 * Collects the parameters of one request in two insertion-ordered maps and turns them into what
 * RequestThread.buildRequest needs: a query string appended to the url, and a form body for POST
 * and PUT. Null keys or values are dropped on entry. A repeated key overwrites the earlier value
 * but keeps its first position.
 */
package cn.evledex.common.http.asynchttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Parameters of one request: put() values go into the url's query string, putFormParam() values
 * into a form-urlencoded body; the response handler is carried along.
 */
public class RequestParams2 {

	/**
	 * Query parameters in first-put order; LinkedHashMap keeps that order in the built url.
	 */
	protected final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	/**
	 * Body parameters, ordered the same way and only used by getEntity.
	 */
	protected final Map<String, String> formParams = new LinkedHashMap<String, String>();

	protected AsyncHttpResponseHandler responseHandler = null;

	public RequestParams2() {
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void putFormParam(String key, String value) {
		if (key != null && value != null) {
			formParams.put(key, value);
		}
	}

	public void setResponseHandler(AsyncHttpResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	public AsyncHttpResponseHandler getResponseHandler() {
		return responseHandler;
	}

	/**
	 * The url with the put() values appended to its query string.
	 */
	public String getUrlWithQueryString(String url) {
		if (urlParams.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
		boolean first = true;
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			try {
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				// UTF-8 is a standard charset every JVM supports, so this branch is not expected
				// to run.
				throw new IllegalStateException(ex);
			}
		}
		return sb.toString();
	}

	/**
	 * The request body: the form params urlencoded, or null when there are none.
	 */
	public HttpEntity getEntity() {
		// No form params means no body at all, not an empty one, so withEntity leaves the request
		// without an entity.
		if (formParams.isEmpty()) {
			return null;
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : formParams.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		try {
			return new UrlEncodedFormEntity(pairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
