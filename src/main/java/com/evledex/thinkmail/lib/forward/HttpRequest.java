/*
 * Static helpers that send HTTP POST or GET requests through HttpURLConnection and return the
 * response body as a string, or null when any step throws. Every request sets 50-second connect
 * and read timeouts, a Cookie header and an Accept header. The response is read in 256-byte chunks
 * into a memory buffer before it is decoded. The POST overloads lead into two workers: one sends
 * raw bytes with optional extra headers, and the other encodes a string body with a given charset
 * and can stream the reply into a file in the public Downloads directory instead of returning it.
 * One overload also reads the JSON reply and clears the stored login value for an account when the
 * server reports a bad or expired session.
 */
package com.evledex.thinkmail.lib.forward;

import android.content.Context;
import android.os.Environment;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

// http的请求  有get  和 post
public class HttpRequest {
    /**
     * 使用HttpURLConnection，向URL发出POST请求
     *
     * @param urlStr   接收请求的URL
     * @param bytes    请求体数据
     * @param cookie   Cookie 请求头
     * @param charset  未使用，响应按 utf-8 解码
     * @return 接收到的返回值
     */
    public static String sendHttpPost(String urlStr, byte[] bytes, String cookie, String charset) {
        // Passes a null header map, so only the fixed headers are sent.
        return sendHttpPost(urlStr, bytes, cookie, charset, null);
    }

    public static String sendHttpPost(String urlStr, byte[] bytes, String cookie, String charset, Map<String, String> encodeMap) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        String sCurrentLine = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // 50 * 1000 gives 50000 ms, so connecting and reading may each block for up to 50
            // seconds.
            conn.setConnectTimeout(50 * 1000);
            conn.setReadTimeout(50 * 1000);
            conn.setRequestProperty("Content-Type", "application/xml" + ";name=test.txt");
            conn.setRequestProperty("Accept", "text/javascript");
            conn.setRequestProperty("Cookie", cookie);

            // Map entries are applied after the fixed headers, so a key such as Content-Type or
            // Cookie in the map replaces the value set above.
            if (encodeMap != null) {
                for (Map.Entry<String, String> item : encodeMap.entrySet()) {
                    conn.setRequestProperty(item.getKey(), item.getValue());
                }
            }

            // 设置通用的请求属性
            conn.setRequestMethod("POST"); // 设置为POST请求
            // Output must be enabled before getOutputStream is called, or the connection refuses
            // to hand out a body stream.
            conn.setDoOutput(true);
            os = conn.getOutputStream();
            os.write(bytes);
            os.flush();
            os.close();

            is = conn.getInputStream();
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream(4096);
            byte[] buff = new byte[256];  //buff用于存放循环读取的临时数据
            int len = 0;

            // read returns -1 at the end of the stream, which ends the loop. A 1000-byte body
            // takes four reads here: 256, 256, 256 and 232.
            while ((len = is.read(buff)) > 0) {  //读取数据，当len==-1时就是读取完毕

                swapStream.write(buff, 0, len);  //将临时数据写入临时OutputStream中。
            }
            byte[] in2b = swapStream.toByteArray();  //in2b为读取完毕的byte数据。
            // The reply is always decoded as UTF-8, whatever charset the caller passes.
            sCurrentLine = new String(in2b, "utf-8");
        } catch (Exception e) {
            // A malformed URL, a timeout or an error status that makes getInputStream throw all
            // end up here and leave the result null.
            e.printStackTrace();
        } finally {
            try {
                is.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sCurrentLine;
    }

    /**
     * Sends the XML as application/xml and returns the raw reply unchanged. A null reply, a reply
     * that is not JSON or a reply without a "code" key is swallowed by the empty catch.
     */
    public static String sendHttpPost(Context context, String email, String urlStr, String xmlStr, String cookie, String charset) {
        String ret = sendHttpPost(urlStr, xmlStr, cookie, charset, false, "application/xml");
        try {
            JSONObject jsonObject = new JSONObject(ret);
            String code = jsonObject.getString("code");
            // The match ignores case. On either code, the login value kept for this email is
            // overwritten with an empty string.
            if (code.equalsIgnoreCase("FA_INVALID_SESSION") || code.equalsIgnoreCase("SESSION_TIMEOUT")) {
                LibCommon.saveLoginStringValue(context, email, "");
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public static String sendHttpPost(String urlStr, String xmlStr, String cookie, String charset, String contentType) {
        return sendHttpPost(urlStr, xmlStr, cookie, charset, false, contentType);
    }

    public static String sendHttpPost(String urlStr, String xmlStr, String cookie, String charset, boolean flag) {
        return sendHttpPost(urlStr, xmlStr, cookie, charset, flag, "application/xml");
    }

    /**
     * 使用HttpURLConnection，向URL发出POST请求
     *
     * @param urlStr   接收请求的URL
     * @param xmlStr   请求体字符串
     * @param cookie   Cookie 请求头
     * @param charset  请求体的字符编码
     * @return 接收到的返回值
     */
    public static String sendHttpPost(String urlStr, String xmlStr, String cookie, String charset, boolean isNeedFile, String contentType) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream out = null;
        String sCurrentLine = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50 * 1000);
            conn.setReadTimeout(50 * 1000);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Accept", "text/javascript");
            conn.setRequestProperty("Cookie", cookie);
            // 设置通用的请求属性
            conn.setRequestMethod("POST"); // 设置为POST请求
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            // The body is encoded with the caller's charset. An unknown charset name throws here,
            // so no reply is read and the method returns null.
            os.write(xmlStr.getBytes(charset));
            os.flush();
            os.close();
            is = conn.getInputStream();
            ByteArrayOutputStream swapStream = null;
            // In file mode the reply is written to ah2.zip under the public Downloads directory,
            // replacing any earlier file. The returned string then stays null.
            if (isNeedFile) {
                String fileDst = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ah2.zip").getPath();
                out = new BufferedOutputStream(new FileOutputStream(fileDst));

            } else {
                swapStream = new ByteArrayOutputStream(4096);
                out = swapStream;
            }
            byte[] buff = new byte[256];  //buff用于存放循环读取的临时数据
            int len = 0;
            // Each chunk goes either to the file stream or to the memory buffer, depending on the
            // mode chosen above.
            while ((len = is.read(buff)) > 0) {  //读取数据，当len==-1时就是读取完毕
                if (isNeedFile) {
                    out.write(buff, 0, len);
                    continue;
                }

                swapStream.write(buff, 0, len);  //将临时数据写入临时OutputStream中。
            }
            if (!isNeedFile) {
                byte[] in2b = swapStream.toByteArray();  //in2b为读取完毕的byte数据。
                sCurrentLine = new String(in2b, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closing out flushes the BufferedOutputStream, so the last buffered bytes reach the
            // file. In memory mode this close has no effect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sCurrentLine;
    }
    
    /**
     * 向指定URL发送GET方法的请求
     * 
     * @param urlStr  请求URL地址
     * @param cookie  Cookie 请求头
     * @param charset 响应的字符编码
     * @return 返回的响应 
     */
    public static String sendHttpGet(String urlStr, String cookie, String charset) {
        // Unlike the POST workers, the reply is decoded with the caller's charset. A null or
        // unknown name throws, and the method returns null.
        HttpURLConnection conn = null;
        InputStream is = null;
        String sCurrentLine = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50 * 1000);
            conn.setReadTimeout(50 * 1000);
            conn.setRequestProperty("Content-Type", "application/xml");
            conn.setRequestProperty("Accept", "text/javascript");
            conn.setRequestProperty("Cookie", cookie);
            // 设置通用的请求属性
            conn.setRequestMethod("GET"); // 设置为GET请求
            // No request body is sent, so only headers and the URL go out.
            conn.setDoOutput(false);
            is = conn.getInputStream();
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream(4096);
            byte[] buff = new byte[256];  //buff用于存放循环读取的临时数据
            int len = 0;
            while ((len = is.read(buff)) > 0) {  //读取数据，当len==-1时就是读取完毕
                swapStream.write(buff, 0, len);  //将临时数据写入临时OutputStream中。
            }
            byte[] in2b = swapStream.toByteArray();  //in2b为读取完毕的byte数据。
            sCurrentLine = new String(in2b, charset);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors while closing are silently dropped here.
            try {
                is.close();
                conn.disconnect();
            } catch (Exception e) {
            }
        }
        return sCurrentLine;
    }

}
