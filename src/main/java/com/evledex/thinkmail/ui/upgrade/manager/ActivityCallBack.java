package com.evledex.thinkmail.ui.upgrade.manager;

import android.content.Context;
import android.content.Intent;

import com.evledex.thinkmail.ui.util.OpenFileProvider;

import java.io.File;
import java.io.Serializable;

/**
 * Travels with the upgrade broadcast (VersionUpdateManager.updateNow) and is called by AppInstall
 * once the new package is downloaded: it opens the system installer on it, by its content URI of
 * OpenFileProvider.
 */
public class ActivityCallBack implements Serializable {

    private static final long serialVersionUID = 1L;

    public void onDownloadFinish(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(OpenFileProvider.getUriForFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
