/*
 * Holds one mutable static user-agent template whose %s a caller fills in.
 */
package cn.evledex.common.http.asynchttp;

/**
 * Settings of the shared http client; userAgent takes the client version as its %s.
 */
public class HttpConfig {

	public static String userAgent = "Evledex-AsyncHttp/%s (Android)";
}
