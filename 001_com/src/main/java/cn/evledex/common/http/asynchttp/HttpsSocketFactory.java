package cn.evledex.common.http.asynchttp;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory of the shared client: the platform's default TLS context and trust
 * store, with host name verification.
 */
public class HttpsSocketFactory extends SSLSocketFactory {

	public HttpsSocketFactory() {
		super(defaultContext(), SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}

	private static SSLContext defaultContext() {
		try {
			return SSLContext.getDefault();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
