/*
 * Gives one clipboard helper per application context, choosing ClipboardManagerApi11 from API 11
 * on and ClipboardManagerApi1 below that. Callers go through getInstance, then setText.
 */
package com.evledex.thinkmail.lib.helper;

import android.content.Context;
import android.os.Build;

/**
 * 剪贴板：API 11起用ClipData，之前用旧的文本剪贴板
 */
public abstract class ClipboardManager {

    private static ClipboardManager sInstance = null;

    protected Context mContext;

    public static synchronized ClipboardManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Rebuilt when called with a different application context, so the cached instance matches
        // the latest one passed in.
        if (sInstance == null || sInstance.mContext != appContext) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sInstance = new ClipboardManagerApi11(appContext);
            } else {
                sInstance = new ClipboardManagerApi1(appContext);
            }
        }
        return sInstance;
    }

    protected ClipboardManager(Context context) {
        mContext = context;
    }

    /**
     * 复制文本到剪贴板
     */
    public abstract void setText(String label, String text);
}
