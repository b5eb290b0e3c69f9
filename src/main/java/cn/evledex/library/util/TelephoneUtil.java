package cn.evledex.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.evledex.library.app.BaseApplication;

public class TelephoneUtil {

	/**
	 * Whether the device has a connected network, read through BaseApplication.CONTEXT.
	 */
	public static boolean isNetworkAvailable() {
		Context context = BaseApplication.CONTEXT;
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
