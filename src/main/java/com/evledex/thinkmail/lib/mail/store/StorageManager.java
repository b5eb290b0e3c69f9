/*
 * Gives the app one shared StorageManager, created on first request from the application context.
 * It maps an account uuid to a directory of attachment files in internal storage, creating that
 * directory when it is missing.
 */
package com.evledex.thinkmail.lib.mail.store;

import android.content.Context;

import java.io.File;

/**
 * Where the accounts' local data lives. The app keeps every account's data in internal storage,
 * whatever storage provider id the account names.
 */
public class StorageManager {
    private static StorageManager sInstance;

    private final Context mContext;

    public static synchronized StorageManager getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context rather than the caller's, since the instance lives as
            // long as the process.
            sInstance = new StorageManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private StorageManager(Context context) {
        mContext = context;
    }

    /**
     * The directory of an account's attachment files (named by attachment id).
     */
    public File getAttachmentDirectory(String accountUuid, String providerId) {
        // For account uuid "abc" the directory is abc.att inside the app's files directory.
        File dir = new File(mContext.getFilesDir(), accountUuid + ".att");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
