/*
 * Sends usage-statistics records to a server over HTTP, gated by a flag stored in
 * SharedPreferences. Callers get the single instance and either hand over the record fields, which
 * are packed into a JSON object, or pass a ready string. Both paths end in the string method,
 * which checks the flag and posts on a new background thread. The flag defaults to off, so nothing
 * is sent until setDataStatisticsToServerFlag(context, true) has been called.
 */
package com.evledex.thinkmail.lib.datastatistics;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.datastatistics.interfaces.IDataStatisticsManager;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 数据统计：打开上报开关后，把操作记录以JSON提交到统计服务器（data.do?func=client:statistics）
 */
public class DataStatisticsManager implements IDataStatisticsManager {

    private static final String PREFS_NAME = "dataStatistics";
    private static final String KEY_TO_SERVER = "toServer";
    private static final String STATISTICS_HOST = "mail.vendor.example";
    private static final String STATISTICS_PATH = "/AppClientUpgrade/data.do?func=client:statistics";

    /**
     * Created lazily under the class lock in getInstance. It holds no state; the only state is the
     * stored flag.
     */
    private static DataStatisticsManager instance;

    private DataStatisticsManager() {
    }

    public static synchronized DataStatisticsManager getInstance() {
        if (instance == null) {
            instance = new DataStatisticsManager();
        }
        return instance;
    }

    /**
     * 打开或关闭向服务器上报
     */
    public static void setDataStatisticsToServerFlag(Context context, boolean toServer) {
        // commit writes synchronously, so a report issued right after turning the flag on already
        // sees it. The returned success value is ignored.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_TO_SERVER, toServer).commit();
    }

    private static boolean isToServer(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_TO_SERVER, false);
    }

    @Override
    public void reportDataStatisticsToServer(Context context, Account account, String category, String operationType,
                                             String buttonName, String module, String otherInfo, String target,
                                             String reserved_one, String reserved_two) {
        try {
            JSONObject json = new JSONObject();
            // A null account becomes an empty string, and the other values are put as given.
            // org.json drops a key whose value is null, so absent fields are missing from the JSON
            // rather than null.
            json.put("account", account == null ? "" : account.getEmail());
            json.put("category", category);
            json.put("operationType", operationType);
            json.put("buttonName", buttonName);
            json.put("module", module);
            json.put("otherInfo", otherInfo);
            json.put("target", target);
            json.put("reserved_one", reserved_one);
            json.put("reserved_two", reserved_two);
            reportDataStatisticsToServer(context, json.toString());
        } catch (Exception e) {
            // Failures while building the JSON are only logged, and the caller is not told.
            LogUtil.e(e);
        }
    }

    /**
     * 上报一条统计数据（如模块名"DRIVE"或组装好的JSON），在后台线程提交
     */
    @Override
    public void reportDataStatisticsToServer(Context context, final String jsonData) {
        if (!isToServer(context)) {
            return;
        }
        // The host goes through LibCommon.getServerHost before the path is appended. The URL is
        // built on the calling thread and the request runs on the worker thread.
        final String url = "http://" + LibCommon.getServerHost(STATISTICS_HOST) + STATISTICS_PATH;
        // Each report starts its own thread, with no queue or retry, so a failed post is logged
        // and lost.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(jsonData.getBytes("UTF-8"));
                    out.close();
                    // Reading the response code completes the request; the body is never read.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    LogUtil.e("DataStatisticsManager", "report failed", e);
                }
            }
        }, "DataStatistics").start();
    }
}
