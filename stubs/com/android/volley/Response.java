/*
 * Stand-in for com.android.volley.Response of the forked Volley the app was written against
 * (own-written; the stock 1.2.1 members that Volley's other classes use, plus the fork's
 * progress callbacks and Response.CommonListener).
 */
package com.android.volley;

/** The parsed result of a request, or the error that replaced it. */
public class Response<T> {

    /** Receives a parsed response. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * Receives an error. The fork also reports progress to the error listener; plain listeners
     * ignore it.
     */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);

        /** Bytes of the response body read so far. */
        default void onProccessResponse(int size) {
        }

        /** Bytes of the request body written so far, out of totalSize. */
        default void onProccessPost(int totalSize, int size) {
        }
    }

    /** The fork's error listener that also wants the upload and download progress. */
    public interface CommonListener extends ErrorListener {
        @Override
        void onProccessResponse(int size);

        @Override
        void onProccessPost(int totalSize, int size);
    }

    public final T result;

    public final Cache.Entry cacheEntry;

    public final VolleyError error;

    /** True when a cached response is delivered and a network answer will follow. */
    public boolean intermediate = false;

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }
}
