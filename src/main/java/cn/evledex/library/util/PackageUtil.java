package cn.evledex.library.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.evledex.library.app.BaseApplication;

import java.util.List;

/**
 * Looks resources up by name in the host application's package, so the calendar library works
 * inside whatever app embeds it. Config values are string/bool resources of the same name.
 */
public class PackageUtil {

	private static final String TAG = "PackageUtil";

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getIdentifierId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getIdentifierString(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getIdentifierLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getIdentifierArray(Context context, String name) {
		return getIdentifier(context, name, "array");
	}

	public static int getIdentifierColor(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getIdentifierDrawable(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getIdentifierInteger(Context context, String name) {
		return getIdentifier(context, name, "integer");
	}

	public static int getIdentifierDimen(Context context, String name) {
		return getIdentifier(context, name, "dimen");
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * The config string of that name; "" when it is not defined.
	 */
	public static String getConfigString(String name) {
		Context context = BaseApplication.CONTEXT;
		if (context == null) {
			return "";
		}
		int id = getIdentifierString(context, name);
		if (id == 0) {
			EvtLog.w(TAG, "config string not found: " + name);
			return "";
		}
		return context.getResources().getString(id);
	}

	/**
	 * The config bool of that name (a bool resource, or a string "true"); false when undefined.
	 */
	public static boolean getConfigBoolean(String name) {
		Context context = BaseApplication.CONTEXT;
		if (context == null) {
			return false;
		}
		Resources res = context.getResources();
		int id = getIdentifier(context, name, "bool");
		if (id != 0) {
			return res.getBoolean(id);
		}
		return Boolean.parseBoolean(getConfigString(name));
	}

	/**
	 * Whether a process of this application is in the foreground.
	 */
	public static boolean isAppOpen(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName())
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
}
