/*
 * Stand-in for com.android.volley.toolbox.StringRequest of the forked Volley the app was written
 * against (own-written; the stock 1.2.1 constructors plus the fork's constructor that takes the
 * headers, the body text and the cache and gzip switches).
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/** A request whose answer is the response body as a String. */
public class StringRequest extends Request<String> {

    private final Object mLock = new Object();

    private Response.Listener<String> mListener;

    private Map<String, String> mHeaders;

    private String mBody;

    public StringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    /**
     * The fork's form: headers replace the default ones when not null, body is posted as text
     * when not null.
     */
    public StringRequest(int method, String url, Map<String, String> headers, String body,
            Response.Listener<String> listener, Response.CommonListener commonListener,
            boolean shouldCache, boolean shouldPostGZip) {
        this(method, url, listener, commonListener);
        mHeaders = headers;
        mBody = body;
        setShouldCache(shouldCache);
        setShouldPostGZip(shouldPostGZip);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mBody != null) {
            try {
                return mBody.getBytes(getParamsEncoding());
            } catch (UnsupportedEncodingException e) {
                return mBody.getBytes();
            }
        }
        return super.getBody();
    }

    @Override
    public String getBodyContent() {
        return mBody != null ? mBody : super.getBodyContent();
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (mLock) {
            mListener = null;
        }
    }

    @Override
    protected void deliverResponse(String response) {
        Response.Listener<String> listener;
        synchronized (mLock) {
            listener = mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }
}
