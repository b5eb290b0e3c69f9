/*
 * Reports connectivity from the platform ConnectivityManager.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class Util {

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as unavailable, and isConnected rules out a network that is
		// still connecting.
		return info != null && info.isConnected();
	}
}
