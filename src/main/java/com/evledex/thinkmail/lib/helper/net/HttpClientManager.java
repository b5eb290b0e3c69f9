/*
 * Lazily creates one AsyncHttpClient shared by every caller; synchronized so concurrent first
 * calls cannot create two.
 */
package com.evledex.thinkmail.lib.helper.net;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 共用的异步HTTP客户端
 */
public class HttpClientManager {

    /**
     * 30 seconds, in milliseconds.
     */
    private static final int TIMEOUT = 30 * 1000;
    private static AsyncHttpClient sClient;

    public static synchronized AsyncHttpClient getHttpClient() {
        if (sClient == null) {
            sClient = new AsyncHttpClient();
            sClient.setTimeout(TIMEOUT);
        }
        return sClient;
    }
}
