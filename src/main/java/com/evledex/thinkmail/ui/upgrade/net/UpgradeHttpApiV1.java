/*
 * Keeps endpoint path constants and posts request entities through an AsyncHttpClient. fullUrl
 * joins a path onto a base URL that the constructor stores in a static field. The AEntity and
 * BaseEntity paths both turn the entity's header map into a Header array and its send data into a
 * UTF-8 string body. They then post with an XML content type, passing the entity itself as the
 * last argument to the client.
 */
package com.evledex.thinkmail.ui.upgrade.net;

import com.evledex.thinkmail.lib.EvtLogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * HTTP API. Provides access to remote Upgrade
 */
public class UpgradeHttpApiV1{

    /**
     * Unlike the other paths, this one is not final. Its query string is already started, so any
     * further parameter must be appended with "&" rather than "?".
     */
    public static String URL_USERLOGIN = "/userlogin.do" + "?returnType=" + "json";

    public static final String URL_API_LOGOUT = "/userlogout.do";

    public static final String URL_API_INIT_INIT = "/api/init/init.do";

    public static final String URL_API_SYNC_INFO = "/api/sync/info.do";

    public static final String URL_FILE_DOWNLOAD = "/service/common/file.do?func=common:download";

    public static final String URL_FILE_UPLOAD = "/service/common/file.do?func=common:upload";

    public static final String URL_FOLDER_CREATE = "/service/common/file.do?func=common:createFolder";

    public static final String URL_FOLDER_DELETE = "/service/common/file.do?func=common:deleteFile";

    public static final String URL_FOLDER_MOVEORCOPY = "/service/common/file.do?func=common:mvOrCp";

    public static final String URL_FOLDER_RENAME = "/service/common/file.do?func=common:rename";

    public static final String URL_SERVICE_COMMON_FILE = "/service/common/file.do";

    public static final String URL_SERVICE_DISK_SEARCH = "/service/disk/search.do?func=disk:search";

    public static final String URL_SERVICE_FILE_SEARCH = "/service/disk/search.do?func=disk:searchIndex";

    public static final String URL_SERVICE_GROUPINFO = "/service/group/group.do?func=group:groupInfo";

    public static final String URL_SERVICE_GROUPLIST = "/service/group/group.do?func=group:groupList";

    public static final String URL_SERVICE_GROUP_GROUP = "/service/group/group.do?func=disk:groupList";

    public static final String URL_SERVICE_HISTORY_FILE = "/service/history/file.do";

    public static final String URL_SERVICE_SHARE_FILESHARE = "/service/share/fileshare.do";

    public static final String URL_SERVICE_SHARE_FROM_ME = "/service/share/fileshare.do?func=share:fromMe";

    public static final String URL_SERVICE_SHARE_TO_ME = "/service/share/fileshare.do?func=share:toMe";

    /**
     * Static, so one value is shared by all instances: each constructor call replaces the base URL
     * that fullUrl returns for every caller, including callers holding an older instance.
     */
    private static String mApiBaseUrl;

    private static final String TAG = "ThinkDriveHttpApiV1";

    /**
     * Sent as the content type of every post, whatever the body actually holds.
     */
    private static final String CONTENTTYPE_VALUE = "application/xml; charset=utf-8";

    private static final String ACCEPT_VALUE = "text/javascript";

    private AsyncHttpClient mAsyncHttpClient;
    
    public static final int COMEFROM = 21;

    public UpgradeHttpApiV1(String apiBaseUrl, String userAgent) {

        mApiBaseUrl = apiBaseUrl;
        mAsyncHttpClient = new AsyncHttpClient();
    }

    /**
     * Plain concatenation with no separator handling: a base of "h" plus URL_API_SYNC_INFO gives
     * "h/api/sync/info.do". Before any instance is built the base is null, which Java concatenates
     * as "null/api/sync/info.do".
     */
    public static String fullUrl(final String url1) {
        return mApiBaseUrl + url1;
    }

    /**
     * 媒体下载请求
     */
    void downloadRequest(final AEntity request) {
        post(request);
        EvtLogUtil.LogUtil(TAG, "deleteFile request url is: " + request.url);
    }

    /**
     * 媒体上传请求
     */
    void uploadRequest(final AEntity request) {
        post(request);
        EvtLogUtil.LogUtil(TAG, "upload request url is: " + request.url);
    }

    /**
     * The AEntity overload sends whatever getSendData returns as the body unchanged, with no
     * logging of the data. The client's first argument is null here.
     */
    private void post(final AEntity request) {
        final Header[] headers = getBaseHeaders(request.httpHeaders);
        HttpEntity he = getHttpEntity(request.getSendData());
        mAsyncHttpClient.post(null, headers, he, CONTENTTYPE_VALUE, request);
    }

    public void sendRequest(final BaseEntity request) {
        EvtLogUtil.LogUtil(TAG, "request url is: " + request.url);
        post(request);
    }

    /**
     * Serializes the entity's request object into the body string and logs it before building the
     * entity. The request object is cleared only after the body string exists, so the clearing
     * does not change what is posted.
     */
    private void post(final BaseEntity request) {
        final Header[] headers = getBaseHeaders(request.httpHeaders);
        String param = request.getSendData(request.getRequestObj());
        EvtLogUtil.LogUtil(TAG, "request data is: " + param);
        HttpEntity he = getHttpEntity(param);
        request.setRequestObj(null);
        mAsyncHttpClient.post(null, headers, he, CONTENTTYPE_VALUE, request);
    }

    /**
     * Returns null when requestData is null. It also returns null, after printing the stack trace,
     * when UnsupportedCharsetException is thrown; that null entity is handed to the client as is.
     */
    private HttpEntity getHttpEntity(String requestData) {
        HttpEntity he = null;
        if (null != requestData) {
            try {
                he = new StringEntity(requestData, HTTP.UTF_8);
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        return he;
    }

    /**
     * Builds one BasicHeader per map entry, in the map's iteration order, so two entries give a
     * two-element array. A null map gives null, and an empty map gives a zero-length array.
     */
    private Header[] getBaseHeaders(Map<String, String> additionalHeaders) {
        Header[] headers = null;
        if (null != additionalHeaders) {
            headers = new Header[additionalHeaders.size()];
            int i = 0;
            for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                headers[i] = new BasicHeader(header.getKey(), header.getValue());
                i++;
            }
        }
        return headers;
    }
}
