/*
 * Holds one process-wide DefaultHttpClient, built lazily on the first getHttpClient call, with
 * pooled thread-safe connections, fixed timeouts and request, response and retry hooks.
 * setUserAgent changes the user agent before or after the client exists, and
 * registerSslSocketFactory swaps the https socket factory on a client that is already built.
 * shutdownClient hands teardown to HttpClientShutdownTask, which clears the field so that the next
 * getHttpClient builds a fresh client.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.utils.AsyncHttpLog;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientManager2
{
    static final String TAG = HttpClientManager2.class.getSimpleName();

    /**
     * Shared with HttpClientShutdownTask, which shuts down its connection manager and resets this
     * field to null.
     */
    static DefaultHttpClient httpClient = null;

    public static synchronized DefaultHttpClient getHttpClient()
    {
        // The class lock makes concurrent first callers share one instance instead of each
        // building its own pool.
        if (null == httpClient)
        {
            AsyncHttpLog.i(TAG, "正在创建HttpClient对象");
            BasicHttpParams params = new BasicHttpParams();

            HttpConnectionParams.setSoTimeout(params, 30 * 1000);// 设置socket超时
            HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);// 设置连接超时
            HttpConnectionParams.setTcpNoDelay(params, true);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // HttpConfig.userAgent is a format pattern and "1.0" fills its placeholder, so a
            // pattern such as "App/%s" yields "App/1.0".
            HttpProtocolParams.setUserAgent(params, String.format(HttpConfig.userAgent, "1.0"));
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // 设置http https支持
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", new HttpsSocketFactory(), 443));

            // 使用线程安全的连接管理来创建HttpClient
            ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);

            httpClient = new DefaultHttpClient(conMgr, params);
            httpClient.addRequestInterceptor(new RequestInterceptor());
            httpClient.addResponseInterceptor(new ResponseInterceptor());
            httpClient.setHttpRequestRetryHandler(new RetryHandler());
        }

        return httpClient;
    }

    public static void setUserAgent(String userAgent)
    {
        HttpConfig.userAgent = userAgent;
        // With no client built yet, only the pattern is stored, and getHttpClient applies it when
        // it builds one.
        if (null != httpClient)
        {
            HttpProtocolParams.setUserAgent(httpClient.getParams(), String.format(
                    HttpConfig.userAgent, "1.0"));
        }
    }

    private static void registerSslSocketFactory(SSLSocketFactory sslSocketFactory)
    {
        // Registering under "https" replaces the earlier scheme of that name. httpClient must
        // already be built.
        httpClient.getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", sslSocketFactory, 443));
    }

    private static synchronized void shutdownClient()
    {
        if (null != httpClient)
        {
            AsyncHttpLog.i(TAG, "正在销毁HttpClient对象");
            new HttpClientShutdownTask().start();
        }
    }

}
