/*
 * Listens for the app's upgrade broadcast, downloads the package it names on a worker thread into
 * the upgrade folder, checks its length and, on the main thread, hands the file to the
 * ActivityCallBack that came with the broadcast. One instance holds the application context and
 * whether its receiver is registered, so the screens may call registerReceiver and
 * unregisterReceiver repeatedly.
 */
package com.evledex.thinkmail.ui.upgrade.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evledex.thinkmail.Manifest;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.ui.upgrade.BaseConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Receives the upgrade broadcast (BaseConfig.getUpgradeBoardcast, sent by
 * VersionUpdateManager.updateNow), downloads the new package into BaseConfig.getUpgradeDir and
 * hands it to the broadcast's ActivityCallBack to install. The settings screens register it while
 * they are shown.
 */
public class AppInstall {

    private static final String TAG = "AppInstall";
    private static AppInstall mInstance;

    private final Context mContext;
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered, which Android rejects with an exception.
     */
    private boolean mRegistered = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String url = intent.getStringExtra("downloadUrl");
            // 0 when the extra is missing, which turns off the size check in download.
            final long fileSize = intent.getLongExtra("fileSize", 0);
            final String appName = intent.getStringExtra("appName");
            final ActivityCallBack callBack = (ActivityCallBack) intent
                    .getSerializableExtra("cn.evledex.framework.appupdate.ActivityCallBack");
            // Without a URL there is nothing to download, so the broadcast is ignored.
            if (url == null) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getName keeps only the last part of appName + ".apk", so a name holding
                    // directories still lands directly in the upgrade folder; e.g. "a/b" gives
                    // "b.apk". The download runs off the main thread, where Android forbids
                    // network access.
                    final File apk = download(url, new File(BaseConfig.getUpgradeDir(), new File(appName + ".apk").getName()), fileSize);
                    if (apk != null && callBack != null) {
                        // The callback starts an activity, so it runs on the main looper with the
                        // application context; ActivityCallBack adds FLAG_ACTIVITY_NEW_TASK, which
                        // a non-activity context needs.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onDownloadFinish(mContext, apk);
                            }
                        });
                    }
                }
            }, "AppInstall").start();
        }
    };

    private AppInstall(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AppInstall getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppInstall(context);
        }
        return mInstance;
    }

    public void registerReceiver() {
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(BaseConfig.getUpgradeBoardcast());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must state whether it is exported; not exported
            // means only this app's broadcasts reach it.
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13, senders must hold the app's UPGRADE permission instead.
            mContext.registerReceiver(mReceiver, filter, Manifest.permission.UPGRADE, null);
        }
        mRegistered = true;
    }

    public void unregisterReceiver() {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    /**
     * Returns the file, or null when the download fails or (fileSize > 0) its length differs.
     */
    private static File download(String url, File target, long fileSize) {
        HttpURLConnection conn = null;
        try {
            // Creates the upgrade folder if needed; an existing file of the same name is
            // overwritten.
            target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(UpgradeManager.mapHost(url)).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            long total = 0;
            // read returns -1 at the end of the stream; total counts the bytes written.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                total += n;
            }
            out.close();
            in.close();
            // E.g. fileSize 1000 and total 998: the partial file is deleted and null returned, so
            // no callback runs.
            if (fileSize > 0 && total != fileSize) {
                LogUtil.i(TAG, "download size " + total + " != " + fileSize);
                target.delete();
                return null;
            }
            return target;
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
