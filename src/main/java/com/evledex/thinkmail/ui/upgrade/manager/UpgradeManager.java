/*
 * Checks the upgrade server for a newer build. upgradeCheck reads the app's version, builds the
 * request URL with the product id and the encoded channel, and sends an UpgradeEntity through
 * UpgradeProxy. The entity turns the app into an XML body, parses the JSON answer, and reports
 * exactly one listener outcome in onReceive, which runs on the sending thread, not necessarily the
 * caller's. Hosts in both the check URL and later download URLs can be redirected through the
 * server_hosts setting by mapHost.
 */
package com.evledex.thinkmail.ui.upgrade.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.ui.upgrade.BaseConfig;
import com.evledex.thinkmail.ui.upgrade.interfaces.IUpgradeCheckListener;
import com.evledex.thinkmail.ui.upgrade.net.BaseEntity;
import com.evledex.thinkmail.ui.upgrade.net.UpgradeProxy;
import com.evledex.thinkmail.ui.upgrade.request.model.UpgradeRequest;
import com.evledex.thinkmail.ui.upgrade.request.model.UpgradeResponse;

import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the upgrade server (BaseConfig.getUpgradeBaseUrl, host mapped through the "server_hosts"
 * setting) whether a newer build of this app exists. The request posts the app's package name,
 * version code and version name; the answer is JSON with the UpgradeResponse fields:
 * ReturnCode "0" a new version (lv name, fixLogUtil description, url, fileSize, code the upgrade
 * level, 2 = forced), "1" none, anything else a failure.
 */
public class UpgradeManager {

    /**
     * Compared with the JSON ReturnCode as strings, so a numeric 0 in the JSON still matches after
     * optString converts it.
     */
    public static final String RETURN_CODE_NEW_VERSION = "0";
    public static final String RETURN_CODE_NO_NEW_VERSION = "1";

    /**
     * Returns at once; the result arrives through the listener.
     */
    public void upgradeCheck(Context context, IUpgradeCheckListener listener) {
        UpgradeRequest request = new UpgradeRequest();
        request.setApn(context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            request.setAvc(info.versionCode);
            request.setAcn(info.versionName);
        } catch (Exception e) {
            // A failed package lookup is reported synchronously on the caller's thread, and no
            // request is sent.
            listener.onCheckFail(e.getMessage());
            return;
        }
        UpgradeEntity entity = new UpgradeEntity(listener);
        entity.url = mapHost(BaseConfig.getUpgradeBaseUrl()) + "?productId=" + BaseConfig.getProductId()
                + "&channel=" + encode(BaseConfig.getChannelName());
        entity.setRequestObj(request);
        new UpgradeProxy(UpgradeProxy.createHttpApi(context.getPackageName(), false)).sendRequest(entity);
    }

    private static String encode(String s) {
        try {
            // A null channel gives an empty parameter instead of the text "null".
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Puts the host set for the named one in "server_hosts" (LibCommon.getServerHost) into url. */
    static String mapHost(String url) {
        try {
            URI uri = new URI(url);
            // The raw authority includes any user info and port, so the whole authority, port
            // included, is replaced by the mapped host.
            String authority = uri.getRawAuthority();
            String mapped = LibCommon.getServerHost(uri.getHost());
            // The url stays as it is when it has no authority, when no mapping exists, or when the
            // mapping names the same host.
            if (authority == null || mapped == null || mapped.equals(uri.getHost())) {
                return url;
            }
            int pos = url.indexOf(authority);
            return url.substring(0, pos) + mapped + url.substring(pos + authority.length());
        } catch (Exception e) {
            // A url that does not parse is returned unchanged rather than failing the check or
            // download.
            return url;
        }
    }

    /**
     * Carries one check: it builds the body, parses the answer and reports the result to the
     * listener.
     */
    private static class UpgradeEntity extends BaseEntity {
        private final IUpgradeCheckListener listener;
        /**
         * Null until decodeReceiveData parses a JSON object; onReceive reads it only when success
         * is true.
         */
        private UpgradeResponse response;

        UpgradeEntity(IUpgradeCheckListener listener) {
            this.listener = listener;
        }

        @Override
        public String getSendData(Object requestObj) {
            UpgradeRequest r = (UpgradeRequest) requestObj;
            if (r == null) {
                return null;
            }
            // htmlEncode escapes characters such as '<', '&' and quotes in the package and version
            // names, so they cannot break the XML body. A null version name is sent as empty.
            return "<object><string name=\"apn\">" + TextUtils.htmlEncode(r.getApn()) + "</string>"
                    + "<int name=\"avc\">" + r.getAvc() + "</int>"
                    + "<string name=\"acn\">" + TextUtils.htmlEncode(r.getAcn() == null ? "" : r.getAcn())
                    + "</string></object>";
        }

        @Override
        public void decodeReceiveData(String data) {
            try {
                JSONObject o = new JSONObject(data);
                response = new UpgradeResponse();
                // optString with a null fallback keeps missing fields null instead of empty, so
                // toInt and toLong fall back to 0.
                response.setReturnCode(o.optString("ReturnCode", null));
                response.setCode(o.optString("code", null));
                response.setUrl(o.optString("url", null));
                response.setLv(o.optString("lv", null));
                response.setFp(o.optString("fp", null));
                // An empty fallback means the description handed to the listener is never null.
                response.setFixLogUtil(o.optString("fixLogUtil", ""));
                response.setFileSize(o.optString("fileSize", null));
                // Set only after the whole object has been read, so a parse error leaves success
                // false, and errorMsg holds the exception message.
                success = true;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        }

        @Override
        public void onReceive() {
            // An HTTP or transport failure never reaches decodeReceiveData, so success stays false
            // and errorMsg holds that failure's message, for example "HTTP 500".
            if (!success) {
                listener.onCheckFail(errorMsg);
            } else if (RETURN_CODE_NEW_VERSION.equals(response.getReturnCode())) {
                listener.onFindNewVersion(response.getLv(), response.getFixLogUtil(), response.getUrl(),
                        toInt(response.getCode()), toLong(response.getFileSize()));
            } else if (RETURN_CODE_NO_NEW_VERSION.equals(response.getReturnCode())) {
                listener.onUnFindNewVersion();
            } else {
                // Any other code, or a missing one, is reported as a failure with the code itself
                // as the message, which may be null.
                listener.onCheckFail(response.getReturnCode());
            }
        }

        /**
         * Null or non-numeric text gives 0, the same as no upgrade level.
         */
        private static int toInt(String s) {
            try {
                return Integer.parseInt(s);
            } catch (Exception e) {
                return 0;
            }
        }

        private static long toLong(String s) {
            try {
                return Long.parseLong(s);
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
