/*
 * Turns a byte count into a short human-readable size string by handing it to the platform
 * Formatter with the caller's Context.
 */
package com.evledex.thinkmail.lib.helper;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Human-readable file sizes.
 */
public class SizeFormatter {
    /**
     * "12 B", "3.4 KB", "1.2 MB" ... as the device locale writes them.
     */
    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
