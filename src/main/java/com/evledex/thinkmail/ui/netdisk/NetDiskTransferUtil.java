/*
 * Uploads a local file to the mail account's network disk in two steps. upload resolves the
 * account and builds the upload URL from the account's store URI, sid and login cookie. It also
 * stores the account's HTTP headers in the static cookieMap. readyUpload then posts the file's
 * metadata as JSON through the shared async client. If the server already holds the file, the
 * caller is told of a fast upload; otherwise the returned upload info goes to AsyUpload, which
 * streams the file as a multipart POST on a background thread, takes its Cookie header from
 * cookieMap and reports progress and the result to the state listener.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.manager.GroupInfoControl;
import com.evledex.thinkmail.lib.netdisk.interfaces.IFileUploadListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IFileUploadStateListener;
import com.evledex.thinkmail.lib.netdisk.request.ReadyUploadReq;
import com.evledex.thinkmail.lib.netdisk.response.UploadInfoRespone;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网盘相关接口
 */
public class NetDiskTransferUtil {

    /**
     * Shared async client from HttpClientManager; readyUpload sends its preparation request
     * through it, so headers added to this client also go on that request.
     */
    private static AsyncHttpClient client = HttpClientManager.getHttpClient();

    private static final String TAG = "NetDiskTransferUtil";

    /**
     * 上传URL
     * %1$ 协议（随收信地址）、%2$ 服务器地址、%3$ sid 身份标识、%4$ cookie
     */
    private static final String NETDISK_UPLOAD = "%s://%s/drive/service/common/file.do?func=common:upload&sid=%s&%s";

    /**
     * Headers built for the account of the most recent upload call; the background multipart
     * upload reads its "Cookie" entry, so this must be filled before AsyUpload runs, which the
     * call order in upload ensures for a single upload.
     */
    private static Map<String, String> cookieMap;

    /***
     * 网盘上传文件
     *
     * @param mContext
     * @param rep
     * @param file
     * @param mail
     * @param filename
     * @param uploadStateListener
     */
    public static void upload(Context mContext, ReadyUploadReq rep, final File file, String mail, final String filename, final IFileUploadStateListener uploadStateListener){
        try{
            // Returning here gives the listener no callback at all, and the same holds for the
            // missing-account and bad-URI returns below.
            if(rep == null || mContext == null || TextUtils.isEmpty(mail)){
                return;
            }
            Account mAccount = LibCommon.getAccount(mContext, mail);
            if(mAccount != null){
                cookieMap = GroupInfoControl.buildHttpHeader(mContext,mAccount.getEmail());

                URI uri = null;
                try {
                    // The store URI may hold several parts joined by "::::"; only the text before
                    // the first separator is parsed, to take scheme, host and port from it.
                    uri = new URI(mAccount.getStoreUri().split("::::")[0]);
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                    return;
                }

                String host = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
                Map<String, String> loginParams = LibCommon.getLoginInfo(mAccount, mContext);
                // The lowercased cookie string becomes the last query part of the URL, after sid;
                // a missing "cookie" entry throws here and ends in the outer catch with "未知错误".
                String cookie = loginParams.get("cookie").toLowerCase();
                String sid = LibCommon.buildHttpSid(mContext, mail);
                // Any scheme other than https, compared without case, falls back to http, e.g.
                // "HTTPS" gives https and "imap" gives http.
                final String url = String.format(NETDISK_UPLOAD, "https".equalsIgnoreCase(uri.getScheme()) ? "https" : "http", host, sid, cookie);

                readyUpload(mContext, rep, url, new IFileUploadListener(){
                    @Override
                    public void uploadSucCallback(UploadInfoRespone respone) {
                        LogUtil.i(TAG, "uploadSucCallback ----- " + respone.getFastUploadUrl() + " " + respone.getMiddleUrl());
                        // The filename argument is used as a file path by the background upload,
                        // which opens, measures and sends that file; the order of the three
                        // arguments must match the casts in doInBackground.
                        new AsyUpload().execute(respone, filename, uploadStateListener);
                    }

                    @Override
                    public void uploadFastSucCallback() {
                        LogUtil.i(TAG, "uploadFastSucCallback ----- ");
                        // A fast upload means the server already had a file matching the metadata,
                        // so no bytes are sent and the result string is empty.
                        uploadStateListener.onFastUploadSuccess("");
                    }

                    @Override
                    public void uploadFailCallback(String msg) {
                        LogUtil.i(TAG, "uploadFailCallback ----- ");
                        uploadStateListener.onFailed(-1, msg);
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
            // The listener is dereferenced here, so it must not be null; this branch covers
            // failures thrown while building the URL or starting the request, not errors that
            // arrive later in the callbacks.
            uploadStateListener.onFailed(-1, "未知错误");
        }
    }

    /**
     * 上传准备
     * @param mContext
     * @param rep
     * @param url
     * @param listener
     */
    private static void readyUpload(Context mContext, ReadyUploadReq rep, final String url, final IFileUploadListener listener){
        try{
            // These field names form the preparation body; a JSONException is only logged, and the
            // body keeps the fields put before it.
            JSONObject object = new JSONObject();
            try {
                object.put("parentId", rep.getParentId());
                object.put("fileMd5", rep.getFileMd5());
                object.put("fileName", rep.getFileName());
                object.put("appFileId", rep.getAppFileId());
                object.put("uploadType", rep.getUploadType());
                object.put("comeFrom", rep.getComeFrom());
                object.put("fileSize", rep.getFileSize());
                object.put("diskType", rep.getDiskType());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String content = object.toString();

            StringEntity entity = null;
            try {
                // UTF-8 keeps non-ASCII file names intact in the body; the null content type
                // passed to post leaves the client's default in place.
                entity = new StringEntity(content, "UTF-8");
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
            client.post(mContext, url, entity, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    try {
                        String result = new String(responseBody, "utf-8");
                        JSONObject response = new JSONObject(result);
                        // The reply's "code" chooses the path: "DFS_118" means the fast upload
                        // finished, "S_OK" means the "var" object carries the upload info, and any
                        // other code fails. A body that is not JSON or lacks "code" is only
                        // logged, and the listener gets no callback.
                        String code = response.getString("code");
                        if("DFS_118".equals(code)){//秒传成功
                            listener.uploadFastSucCallback();
                        }else if(code.equals("S_OK")){
                            JSONObject jsonObject = response.getJSONObject("var");
                            Gson gson = new Gson();
                            // Gson maps the "var" object onto UploadInfoRespone. Its fastUploadUrl
                            // later becomes the target of the multipart POST, and its other fields
                            // become form parts.
                            UploadInfoRespone infoRespone = gson.fromJson(jsonObject.toString(), UploadInfoRespone.class);

                            listener.uploadSucCallback(infoRespone);
                        } else {
                            //解析不是"S_OK"
                            listener.uploadFailCallback("服务器返回的解析不是有效的成功");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    // The raw failure body is passed on as the message, or an empty string when
                    // there is none.
                    listener.uploadFailCallback(responseBody == null ? "" : new String(responseBody));
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            listener.uploadFailCallback("未知错误");
        }
    }

    /**
     * 文件上传
     */
    private static class AsyUpload extends AsyncTask<Object, Void, Void> {


        /**
         * Runs the blocking HttpURLConnection upload off the main thread, so the listener's
         * onProcess, onSuccess and onFailed are called on that background thread.
         */
        @Override
        protected Void doInBackground(Object... params) {
            // params must be exactly the upload info, the file path and the state listener, in
            // that order, or these casts throw ClassCastException.
            UploadInfoRespone respone = (UploadInfoRespone) params[0];
            String filePath = (String) params[1];
            IFileUploadStateListener uploadStateListener = (IFileUploadStateListener) params[2];
            upload(respone, filePath, uploadStateListener);
            return null;
        }

    }

    /**
     * Sends the file to the response's fast upload URL in one multipart/form-data request: first
     * the form fields from getParams, then the file part, then the closing boundary. Only status
     * 200 counts as success, and its whole body goes to onSuccess.
     */
    private static void upload(UploadInfoRespone respone, String filePath, IFileUploadStateListener uploadStateListener){
        File file = new File(filePath);
        if(file == null){
            return;
        }
        final int TIME_OUT = 30 * 1000; //超时时间
        final String CHARSET = "UTF-8"; //设置编码
        String BOUNDARY = "Boundary+0xAbCdEfGbOuNdArY";
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; //内容类型

        StringBuffer requestURL = new StringBuffer(respone.getFastUploadUrl());

        Log.e("FileTransferUtil", requestURL + "");
        DataOutputStream dos = null;
        Map<String, String> params = getParams(respone, filePath);

        try {
            URL uri = new URL(requestURL.toString());
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);  //允许输入流
            conn.setDoOutput(true); //允许输出流
            conn.setUseCaches(false); //不允许使用缓存
            conn.setRequestMethod("POST");      //请求方式
            conn.setRequestProperty("Charset", CHARSET);    //设置编码
            // Uses the cookie captured in cookieMap by the earlier upload call; the server ties
            // the request to the account through it.
            conn.setRequestProperty("Cookie", cookieMap.get("Cookie"));
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Accept", "*/*");

            int length = requestURL.toString().length();
            // The boundary given here must match the one written between parts and at the end of
            // the body, or the server cannot split the form.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            if (file != null){
                dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                // Each field becomes "--" + boundary, CRLF, a Content-Disposition line naming it,
                // a blank line, its value and CRLF. HashMap gives no fixed field order, and the
                // file part is written after all fields.
                setParams(params, sb, PREFIX + BOUNDARY, LINE_END);
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);

                /**
                 * 发送文件关键是要设置文件名，也就是后台保存时的名字
                 */
                sb.append("Content-Disposition: form-data; name=\"filedata\"; filename=\""+file.getName()+"\"" + LINE_END);
                sb.append("Content-Type: text/plain" + LINE_END);
                sb.append(LINE_END);
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);

                // total comes from getFileSize, so a file whose size lookup fails reports total 0
                // while the sent bytes are still counted.
                long total = Integer.parseInt(getFileSize(filePath));
                byte[] bytes = new byte[1024];
                int len = 0;
                int sum = 0;
                try {
                    // Bytes go out in chunks of up to 1024 with a progress call after each; for a
                    // 2500-byte file, full reads give progress 1024, 2048 and 2500 against total
                    // 2500.
                    while ((len = is.read(bytes)) != -1)  {
                        dos.write(bytes, 0, len);
                        sum += len;
                        uploadStateListener.onProcess(total, sum);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    is.close();
                    // A read or write error closes the file and is rethrown as IOException, so it
                    // reaches the outer catch and the listener gets onFailed(-1, message).
                    throw new IOException(ex);
                }

                is.close();

                // The CRLF ends the file data, and "--" + boundary + "--" marks the end of the
                // form.
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);

                /**
                 * 获取响应码 200=成功
                 * 当响应成功，获取响应的流
                 */
                int res = conn.getResponseCode();
                // getResponseCode sends the request and waits for the reply; a status other than
                // 200 reports onFailed with that status and a fixed message.
                if (res == 200)   {
                    InputStream input = conn.getInputStream();
                    BufferedReader bf = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                    StringBuffer sb1 = new StringBuffer();
                    String line = null;
                    // readLine strips line breaks, so a multi-line reply reaches onSuccess joined
                    // into one line.
                    while ((line = bf.readLine()) != null) {
                        sb1.append(line);
                    }
                    String resultString = sb1.toString();
                    uploadStateListener.onSuccess(resultString);
                } else {
                    uploadStateListener.onFailed(res, "上传文件出错");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            uploadStateListener.onFailed(-1, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            uploadStateListener.onFailed(-1, e.getMessage());
        } finally {
            // The stream is flushed and closed only after the response has been handled; a failure
            // while closing is also reported through onFailed.
            if(dos!=null){
                try {
                    dos.flush();
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    uploadStateListener.onFailed(-1, e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the form fields for the multipart upload: the local size and a byte range covering
     * the whole file, plus the values the preparation reply returned. For example, a 5000-byte
     * file gives filesize "5000" and range "0-4999".
     */
    private static Map<String, String> getParams(UploadInfoRespone respone, String filePath){
        Map<String, String> params = new HashMap<String, String>();
        params.put("filesize", getFileSize(filePath));
        // If the size lookup fails, filesize is "0" and the range becomes "0--1".
        params.put("range", "0-"+ (Integer.parseInt(getFileSize(filePath)) - 1));

        params.put("appfileid", respone.getAppFileId());
        params.put("cmd", respone.getCmd());
        params.put("comefrom", respone.getComeFrom());
        params.put("fastuploadurl", respone.getFastUploadUrl());
        params.put("fileid", respone.getFileId());
        params.put("filemd5", respone.getFileMd5());
        params.put("fingerprint", respone.getFingerPrint());
        params.put("flowtype", respone.getFlowType());
        params.put("key", respone.getKey());
        params.put("middleurl", respone.getMiddleUrl());
        params.put("ssoid", respone.getSsoid());

        params.put("taskno", respone.getTaskNo());
        params.put("timestamp", respone.getTimestamp());
        params.put("type", respone.getType());
        params.put("userlevel", respone.getUserLevel());
        params.put("usernumber", respone.getUserNumber());
        params.put("version", respone.getVersion());

        return params;
    }

    /**
     * 设置请求参数
     */
    private static void setParams(Map<String, String> params, StringBuffer sb,
                                  String prefix, String lineend) {
        // Each value is appended as given, without escaping; a null value appends the text "null".
        for (String key : params.keySet()) {
            sb.append(prefix);
            sb.append(lineend);
            sb.append("Content-Disposition: form-data; name=\""
                    + key + "\"");
            sb.append(lineend);
            sb.append(lineend);
            sb.append(params.get(key));
            sb.append(lineend);
        }
    }

    private static String getFileName(String filePath){
        int index = filePath.lastIndexOf("/");
        return filePath.substring(index+1, filePath.length());
    }

    /**
     * Returns the size as a decimal string from available() on a fresh stream, which for a local
     * file is its byte length. If the file cannot be opened, the result is "0".
     */
    private static String getFileSize(String filePath){
        File file = new File(filePath);
        int len = 0;
        try {
            FileInputStream fis = new FileInputStream(file);
            len = fis.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return String.valueOf(len);
    }

    private static void startUpload(Context mContext, UploadInfoRespone respone, final File file, String rmkey, String sid, String filename){
        File localfile = new File(filename);
        if (localfile.exists()) {
            RequestParams params = new RequestParams();
            params.put("appfileid", respone.getAppFileId());
            params.put("cmd", respone.getCmd());
            params.put("comefrom", respone.getComeFrom());
            params.put("fastuploadurl", respone.getFastUploadUrl());
            params.put("fileid", respone.getFileId());
            params.put("filemd5", respone.getFileMd5());
            params.put("fingerprint", respone.getFingerPrint());
            params.put("flowtype", respone.getFlowType());
            params.put("key", respone.getKey());

            params.put("filesize", "" + localfile.length());
            params.put("middleurl", respone.getMiddleUrl());
            params.put("range", String.format("0-%d", localfile.length() - 1));
            params.put("ssoid", respone.getSsoid());
            params.put("taskno", respone.getTaskNo());
            params.put("timestamp", respone.getTimestamp());
            params.put("type", respone.getType());
            params.put("userlevel", respone.getUserLevel());
            params.put("usernumber", respone.getUserNumber());

            params.put("version", respone.getVersion());
            try {
                params.put("filedata", localfile);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            client.addHeader("Accept", "*/*");

            client.post(mContext, respone.getFastUploadUrl(), null, params, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    LogUtil.i(TAG, "uplload onSuccess #############################");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    LogUtil.i(TAG, "uplload onFailure #############################");
                }
            });
        }
    }
}
