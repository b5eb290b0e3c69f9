package com.evledex.thinkmail.lib.forward;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads files to the mail server as a multipart/form-data POST, reporting the progress to a
 * FileUploadListener.
 */
public class HttpFileUploadUtil {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final String mUrl;
    private final String mCookie;
    private final long mOffset;
    private final int mLength;
    private final FileUploadListener mListener;
    private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

    /**
     * @param offset the byte of the file to start from
     * @param length how many bytes to send
     */
    public HttpFileUploadUtil(String url, String cookie, long offset, int length, FileUploadListener listener) {
        mUrl = url;
        mCookie = cookie;
        mOffset = offset;
        mLength = length;
        mListener = listener;
    }

    public void addFileParameter(String name, File file) {
        mFiles.put(name, file);
    }

    /**
     * Sends the files and returns the server's answer text.
     *
     * @param fileName the name the server is told for the file
     */
    public String send(Context context, String email, String fileName) throws IOException {
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (mCookie != null) {
                conn.setRequestProperty("Cookie", mCookie);
            }
            conn.setChunkedStreamingMode(8192);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, File> e : mFiles.entrySet()) {
                String name = fileName != null ? fileName : e.getValue().getName();
                out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
                out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + name + "\"; filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8") + LINE_END)
                        .getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
                InputStream in = new FileInputStream(e.getValue());
                try {
                    long skipped = 0;
                    while (skipped < mOffset) {
                        long n = in.skip(mOffset - skipped);
                        if (n <= 0) {
                            break;
                        }
                        skipped += n;
                    }
                    byte[] buf = new byte[8192];
                    int sent = 0;
                    int n;
                    while (sent < mLength && (n = in.read(buf, 0, Math.min(buf.length, mLength - sent))) != -1) {
                        out.write(buf, 0, n);
                        sent += n;
                        if (mListener != null) {
                            mListener.onProccessPost(mLength, sent);
                        }
                    }
                } finally {
                    in.close();
                }
                out.writeBytes(LINE_END);
            }
            out.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            out.flush();
            out.close();

            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    answer.write(buf, 0, n);
                }
                in.close();
            }
            if (mListener != null) {
                mListener.onPostEnd();
            }
            return answer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
