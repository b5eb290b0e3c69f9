/*
 * Formats byte counts with 1024-based units.
 */
package com.evledex.thinkmail.ui.util;

import java.text.DecimalFormat;

/**
 * 容量单位换算
 */
public class UintUtil {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static String readableFileSize(long size) {
		if (size <= 0) {
			return "0B";
		}
		// The unit index is the floor of the base-1024 logarithm of size, capped at TB; e.g. 1536
		// gives index 1 and 1536/1024 = 1.5, printed as 1.5KB, while 1000 stays at 1,000B.
		int group = (int) (Math.log10(size) / Math.log10(1024));
		group = Math.min(group, UNITS.length - 1);
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + UNITS[group];
	}
}
