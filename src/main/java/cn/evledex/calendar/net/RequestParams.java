/*
 * Collects query parameters in a LinkedHashMap, so getParamString emits them in the order they
 * were first put. AsyncHttpClient.getUrlWithQueryString appends that string to a url after "?" or
 * "&".
 */
package cn.evledex.calendar.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a calendar request, kept in insertion order.
 */
public class RequestParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	public void put(String key, String value) {
		// A pair with a null key or value is dropped. Putting an existing key replaces its value
		// but keeps its first position.
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * "k1=v1&k2=v2", url-encoded as UTF-8.
	 */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				// URLEncoder turns a space into "+" and percent-encodes reserved characters, e.g.
				// "a b&c" becomes "a+b%26c".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				// UTF-8 is always supported, so this is not expected to run.
				throw new IllegalStateException(ex);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getParamString();
	}
}
