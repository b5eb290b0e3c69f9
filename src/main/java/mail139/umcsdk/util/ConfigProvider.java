/*
 * Keeps one process-wide instance bound to the application context and reads settings lazily on
 * each call. getServer reads the stored server URL from private SharedPreferences on every call,
 * so a value written there takes effect without recreating the instance. getImsi asks
 * TelephonyManager and turns a missing permission or absent SIM into an empty string. getInstance
 * is synchronized, so concurrent first calls create a single instance.
 */
package mail139.umcsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

/**
 * SDK的配置：认证服务器地址和本机的IMSI。
 * 服务器地址取自 SharedPreferences "umcsdk_config" 的 "server"，未设置时为 https://www.cmpassport.com。
 */
public class ConfigProvider {
	public static final String PREFS_NAME = "umcsdk_config";
	public static final String KEY_SERVER = "server";
	public static final String DEFAULT_SERVER = "https://www.cmpassport.com";

	private static ConfigProvider instance;
	private final Context mContext;

	private ConfigProvider(Context context) {
		// Falls back to the given context when it has no application context, so mContext is never
		// null for a non-null argument.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ConfigProvider getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Compares contexts by identity; a call with a different application context replaces the
		// instance, so a stale context is never kept.
		if (instance == null || instance.mContext != app) {
			instance = new ConfigProvider(app);
		}
		return instance;
	}

	/** 认证服务器地址（协议+主机[+端口]），SDK的各接口都在它的 /umc/sdk/ 下 */
	public String getServer() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String server = prefs.getString(KEY_SERVER, DEFAULT_SERVER);
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server;
	}

	public String getImsi() {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imsi = tm.getSubscriberId();
			}
		} catch (SecurityException e) {
			Logger.d("ConfigProvider", "no imsi: " + e.getMessage());
		}
		// Never returns null: a missing TelephonyManager, a null subscriber id or a
		// SecurityException all give "".
		return imsi == null ? "" : imsi;
	}
}
