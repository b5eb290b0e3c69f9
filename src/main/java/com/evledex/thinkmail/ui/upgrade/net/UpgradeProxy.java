/*
 * Builds UpgradeHttpApiV1 instances, from either a given base URL or BaseConfig's upgrade URL. It
 * also forwards upgrade, download and upload requests unchanged to the instance it was constructed
 * with.
 */
package com.evledex.thinkmail.ui.upgrade.net;

import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.ui.upgrade.BaseConfig;

public class UpgradeProxy {
    private static final String TAG = "UpgradeProxy";
    private UpgradeHttpApiV1 mThinkDriveHttpApiV1;

    /**
     * A marker annotation with no members or retention policy, so under Java's default it is not
     * visible through reflection at run time.
     */
    @interface V1 {
    }

    /*
     * 升级检查请求接口
     */
    public static final UpgradeHttpApiV1 createHttpApi(String baseUrl, String userAgent) {
        EvtLogUtil.LogUtil(TAG, "api root url: " + baseUrl);
        return new UpgradeHttpApiV1(baseUrl, userAgent);
    }

    /**
     * Takes the root URL from BaseConfig and delegates to the two-string overload, so the URL is
     * logged the same way.
     */
    public static final UpgradeHttpApiV1 createHttpApi(final String userAgent, final boolean useOAuth) {
        final String rootUrl = BaseConfig.getUpgradeBaseUrl();
        return createHttpApi(rootUrl, userAgent);
    }

    @V1
    public UpgradeProxy(UpgradeHttpApiV1 httpApi) {
        // No null check is made; with a null httpApi, every forwarding method throws
        // NullPointerException.
        mThinkDriveHttpApiV1 = httpApi;
    }

    /**
     * 版本升级请求
     */
    public void sendRequest(final BaseEntity request) {
        mThinkDriveHttpApiV1.sendRequest(request);
    }

    /**
     * 媒体下载请求
     */
    @V1
    public void downloadRequest(final AEntity request) {
        mThinkDriveHttpApiV1.downloadRequest(request);
    }

    /**
     * 媒体上传请求
     */
    @V1
    public void upload(final AEntity request) {
        mThinkDriveHttpApiV1.uploadRequest(request);
    }

}
