/*
 * Tells the HTTP client whether a request that threw an IOException should be sent again; the
 * client passes in how many times it has been executed so far.
 */
package cn.evledex.common.http.asynchttp;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a failed request up to maxRetries times, except when the host is unknown, the TLS
 * handshake failed or the thread was interrupted.
 */
public class RetryHandler implements HttpRequestRetryHandler {

	private static final int DEFAULT_MAX_RETRIES = 3;

	private final int maxRetries;

	public RetryHandler() {
		this(DEFAULT_MAX_RETRIES);
	}

	public RetryHandler(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		// The execution count starts at 1 after the first failure, so with the default 3 a request
		// runs at most four times.
		if (executionCount > maxRetries) {
			return false;
		}
		if (exception instanceof UnknownHostException || exception instanceof SSLException) {
			return false;
		}
		// Timeouts are InterruptedIOExceptions too but stay retryable; every other interruption
		// ends the retries.
		if (exception instanceof InterruptedIOException && !(exception instanceof java.net.SocketTimeoutException)) {
			return false;
		}
		// A server that closed without answering is retried even on an interrupted thread.
		return exception instanceof NoHttpResponseException || !Thread.currentThread().isInterrupted();
	}
}
