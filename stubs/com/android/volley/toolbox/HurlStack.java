/*
 * Stand-in for com.android.volley.toolbox.HurlStack of the forked Volley the app was written
 * against (own-written; the stock 1.2.1 HttpURLConnection stack plus the fork's gzip-compressed
 * request bodies, the static gZip(byte[]) and the upload/download progress reported to the
 * request's error listener).
 */
package com.android.volley.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** Runs requests over HttpURLConnection. */
public class HurlStack extends BaseHttpStack {

    private static final int HTTP_CONTINUE = 100;

    /** Bytes written between two upload progress reports. */
    private static final int POST_CHUNK = 4096;

    /** Rewrites a request URL before it is opened; null means the request is blocked. */
    public interface UrlRewriter extends com.android.volley.toolbox.UrlRewriter {
    }

    private static Handler sMainHandler;

    private final UrlRewriter mUrlRewriter;
    private final SSLSocketFactory mSslSocketFactory;

    public HurlStack() {
        this(null);
    }

    public HurlStack(UrlRewriter urlRewriter) {
        this(urlRewriter, null);
    }

    public HurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        mUrlRewriter = urlRewriter;
        mSslSocketFactory = sslSocketFactory;
    }

    /** gzip-compresses data (the fork posts request bodies this way). */
    public static byte[] gZip(byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(data);
            gzip.close();
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        String url = request.getUrl();
        if (mUrlRewriter != null) {
            String rewritten = mUrlRewriter.rewriteUrl(url);
            if (rewritten == null) {
                throw new IOException("URL blocked by rewriter: " + url);
            }
            url = rewritten;
        }
        HttpURLConnection connection = openConnection(new URL(url), request);
        boolean keepConnectionOpen = false;
        try {
            for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Unlike stock Volley, which reads getHeaders() before it opens the connection, this
            // stub asks for them after, so an AuthFailureError from getHeaders ends in the
            // disconnect in finally; the request's headers still replace additional ones of the
            // same name.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            setConnectionParametersForRequest(connection, request);
            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            List<Header> headers = convertHeaders(connection.getHeaderFields());
            if (!hasResponseBody(request.getMethod(), responseCode)) {
                return new HttpResponse(responseCode, headers);
            }
            keepConnectionOpen = true;
            return new HttpResponse(responseCode, headers, connection.getContentLength(),
                    createInputStream(request, connection));
        } finally {
            if (!keepConnectionOpen) {
                connection.disconnect();
            }
        }
    }

    static List<Header> convertHeaders(Map<String, List<String>> responseHeaders) {
        List<Header> headers = new ArrayList<Header>(responseHeaders.size());
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            // the status line comes under a null name
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    headers.add(new Header(entry.getKey(), value));
                }
            }
        }
        return headers;
    }

    private static boolean hasResponseBody(int requestMethod, int responseCode) {
        return requestMethod != Method.HEAD
                && !(HTTP_CONTINUE <= responseCode && responseCode < HttpURLConnection.HTTP_OK)
                && responseCode != HttpURLConnection.HTTP_NO_CONTENT
                && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    /** The response body; it reports the bytes read so far and closes the connection. */
    protected InputStream createInputStream(Request<?> request, HttpURLConnection connection) {
        return new ProgressInputStream(connection, request);
    }

    private static InputStream inputStreamFromConnection(HttpURLConnection connection) {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            return connection.getErrorStream();
        }
    }

    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return connection;
    }

    private HttpURLConnection openConnection(URL url, Request<?> request) throws IOException {
        HttpURLConnection connection = createConnection(url);
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        if ("https".equals(url.getProtocol()) && mSslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
        }
        return connection;
    }

    void setConnectionParametersForRequest(HttpURLConnection connection, Request<?> request)
            throws IOException, AuthFailureError {
        switch (request.getMethod()) {
            case Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    connection.setRequestMethod("POST");
                    addBody(connection, request, postBody);
                }
                break;
            case Method.GET:
                connection.setRequestMethod("GET");
                break;
            case Method.DELETE:
                connection.setRequestMethod("DELETE");
                break;
            case Method.POST:
                connection.setRequestMethod("POST");
                addBodyIfExists(connection, request);
                break;
            case Method.PUT:
                connection.setRequestMethod("PUT");
                addBodyIfExists(connection, request);
                break;
            case Method.HEAD:
                connection.setRequestMethod("HEAD");
                break;
            case Method.OPTIONS:
                connection.setRequestMethod("OPTIONS");
                break;
            case Method.TRACE:
                connection.setRequestMethod("TRACE");
                break;
            case Method.PATCH:
                // HttpURLConnection knows no PATCH: POST with the override header
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                addBodyIfExists(connection, request);
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private void addBodyIfExists(HttpURLConnection connection, Request<?> request)
            throws IOException, AuthFailureError {
        byte[] body = request.getBody();
        if (body != null) {
            addBody(connection, request, body);
        }
    }

    /** Writes the body, gzip-compressed when the request asks for it, reporting the progress. */
    private void addBody(HttpURLConnection connection, Request<?> request, byte[] body)
            throws IOException {
        if (request.shouldPostGZip()) {
            body = gZip(body);
            connection.setRequestProperty("Content-Encoding", "gzip");
        }
        connection.setDoOutput(true);
        if (connection.getRequestProperty(HttpHeaderParser.HEADER_CONTENT_TYPE) == null) {
            connection.setRequestProperty(HttpHeaderParser.HEADER_CONTENT_TYPE,
                    request.getBodyContentType());
        }
        // Stock Volley does not set fixed-length streaming here; this stub does, so the body is
        // not buffered by HttpURLConnection and exactly body.length bytes must be written.
        connection.setFixedLengthStreamingMode(body.length);
        DataOutputStream out =
                new DataOutputStream(createOutputStream(request, connection, body.length));
        int written = 0;
        while (written < body.length) {
            int n = Math.min(POST_CHUNK, body.length - written);
            out.write(body, written, n);
            written += n;
            reportPost(request, body.length, written);
        }
        out.close();
    }

    protected OutputStream createOutputStream(Request<?> request, HttpURLConnection connection,
            int length) throws IOException {
        return connection.getOutputStream();
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /** Progress goes to the request's error listener on the main thread, like the answers. */
    private static void reportPost(Request<?> request, final int total, final int written) {
        final Response.ErrorListener listener = request.getErrorListener();
        if (listener != null) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onProccessPost(total, written);
                }
            });
        }
    }

    private static void reportResponse(Request<?> request, final int read) {
        final Response.ErrorListener listener = request.getErrorListener();
        if (listener != null) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onProccessResponse(read);
                }
            });
        }
    }

    /** The connection's body stream; counts what is read and disconnects on close. */
    private static class ProgressInputStream extends FilterInputStream {
        private final HttpURLConnection mConnection;
        private final Request<?> mRequest;
        private int mRead;

        ProgressInputStream(HttpURLConnection connection, Request<?> request) {
            super(inputStreamFromConnection(connection));
            mConnection = connection;
            mRequest = request;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                count(1);
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            if (n > 0) {
                count(n);
            }
            return n;
        }

        private void count(int n) {
            mRead += n;
            reportResponse(mRequest, mRead);
        }

        @Override
        public void close() throws IOException {
            super.close();
            mConnection.disconnect();
        }
    }
}
