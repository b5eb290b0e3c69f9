/*
 * Formats a byte count for display by choosing the largest unit whose threshold the count reaches,
 * with at most two decimals. Negative counts fall into the bytes branch unchanged.
 */
package com.evledex.thinkmail.lib.mail;

import java.text.DecimalFormat;

/**
 * Display helpers for attachment and file items.
 */
public class AttachmentType {
    /**
     * A byte count as text: "512B", "1.5K", "2.25M", "1.02G".
     */
    public static String getSize(long size) {
        // The #.## pattern keeps at most two fraction digits and drops trailing zeros, so 1536
        // bytes gives 1536 / 1024.0 = 1.5 and prints "1.5K".
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }
}
