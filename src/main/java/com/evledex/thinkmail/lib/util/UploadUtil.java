/*
 * Uploads one image file as a multipart POST to the mail server's uploadImage function with the
 * given sid and cookie, then reports the result to a Handler. The call blocks while the file is
 * sent and the JSON reply is read, so it must run off the main thread, while the Handler delivers
 * the message on its own thread. Every path, including any exception, ends in exactly one message
 * to the handler.
 */
package com.evledex.thinkmail.lib.util;

import android.os.Handler;

import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传头像到139邮箱服务器；成功向handler发100，失败发101
 */
public class UploadUtil {

    private static final String HOST_139 = "mail.10086.cn";
    private static final int UPLOAD_SUCCESS = 100;
    private static final int UPLOAD_FAILED = 101;

    public static void uploadFile(File file, String sid, String cookie, Handler handler) {
        // A millisecond timestamp after a fixed prefix makes the boundary differ between calls; it
        // must not appear inside the file bytes for the body to parse.
        String boundary = "----ThinkMail" + System.currentTimeMillis();
        // The host comes from LibCommon.getServerHost with HOST_139 as the default, and the sid is
        // appended to the query as given.
        String url = "https://" + LibCommon.getServerHost(HOST_139) + "/s?func=user:uploadImage&sid=" + sid;
        boolean ok = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Part header in multipart order: opening boundary line, Content-Disposition naming
            // the form field "file" and the file's name, then Content-Type and a blank line before
            // the raw bytes.
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
            // A missing file throws here and jumps to the catch, so the failure message is sent
            // without any request being completed.
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The closing boundary has a trailing "--" and must follow a CRLF after the file
            // bytes, or the server cannot find the end of the part.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.close();
            // Any status other than 200 leaves ok false without reading the body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream rin = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((n = rin.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                }
                rin.close();
                // Success needs the reply's JSON "code" to equal "S_OK" in any letter case; a
                // missing code gives "" from optString and counts as failure, and a non-JSON body
                // throws into the catch.
                ok = "S_OK".equalsIgnoreCase(new JSONObject(bos.toString("UTF-8")).optString("code"));
            }
            conn.disconnect();
        } catch (Exception e) {
            // Every exception, from connecting, writing, reading or JSON parsing, is only logged
            // here and turns into the failure message below.
            LogUtil.e("UploadUtil", "upload failed", e);
        }
        // The handler gets the what value 100 on success and 101 otherwise, and no other data.
        handler.sendEmptyMessage(ok ? UPLOAD_SUCCESS : UPLOAD_FAILED);
    }
}
