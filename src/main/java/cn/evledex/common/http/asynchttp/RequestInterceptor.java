/*
 * Adds Accept-Encoding: gzip to each outgoing request before the client sends it.
 */
package cn.evledex.common.http.asynchttp;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks for gzip bodies; ResponseInterceptor unpacks them.
 */
public class RequestInterceptor implements HttpRequestInterceptor {

	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
		// Leaves a header the caller already set alone, so a request can still ask for another
		// encoding or none.
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}
