/*
 * Sends upgrade requests as plain HttpURLConnection POSTs. Each post starts a new thread that runs
 * PostRequest through ACommunication.sendEntity. That writes the headers and body, reads a 200
 * response into the entity and decodes it, and always ends with the entity's onReceive on that
 * worker thread.
 */
package com.evledex.thinkmail.ui.upgrade.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Posts an entity's request on a worker thread and stores the answer in the entity.
 */
public class AsyncHttpClient {

    /**
     * Applies to both connecting and reading, so a stalled server fails after 30 seconds instead
     * of blocking forever.
     */
    private static final int TIMEOUT = 30 * 1000;

    public void post(Context context, Header[] headers, HttpEntity entity, String contentType, AEntity responder) {
        // A new thread per call; posts are neither queued nor limited.
        new Thread(new PostRequest(headers, entity, contentType, responder), "UpgradeHttp").start();
    }

    private static class PostRequest extends ACommunication implements Runnable {
        private final Header[] headers;
        private final HttpEntity body;
        private final String contentType;

        PostRequest(Header[] headers, HttpEntity body, String contentType, AEntity entity) {
            super(entity);
            this.headers = headers;
            this.body = body;
            this.contentType = contentType;
        }

        @Override
        public void run() {
            // Running through sendEntity makes sure onReceive follows on this same worker thread.
            sendEntity();
        }

        @Override
        protected void send() throws IOException {
            // The URL comes from the entity alone; the body is taken from the HttpEntity passed to
            // post.
            HttpURLConnection conn = (HttpURLConnection) new URL(entity.url).openConnection();
            try {
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", contentType);
                // The extra headers are applied after Content-Type, so a header with that name
                // replaces it.
                if (headers != null) {
                    for (Header header : headers) {
                        conn.setRequestProperty(header.getName(), header.getValue());
                    }
                }
                // With no body, output is never enabled and the request goes out with no content.
                if (body != null) {
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    body.writeTo(out);
                    out.close();
                }
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    // Returns without decoding, so success stays false and onReceive reports this
                    // status text.
                    entity.errorMsg = "HTTP " + status;
                    return;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reads until the stream ends; the whole body is held in memory.
                while ((n = in.read(buf)) > 0) {
                    data.write(buf, 0, n);
                }
                in.close();
                entity.receiveData = data.toString("UTF-8");
                // Called only for a 200 response, after receiveData is stored, so the decoder can
                // rely on a body being present.
                entity.decodeReceiveData(entity.receiveData);
            } finally {
                // The connection is released even when reading or decoding fails.
                conn.disconnect();
            }
        }

        @Override
        protected void catchException(IOException exception) {
            // Overwrites any earlier message with the exception's message, which may be null.
            entity.success = false;
            entity.errorMsg = exception.getMessage();
        }
    }
}
