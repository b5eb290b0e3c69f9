/*
 * Reads device and SIM identifiers from TelephonyManager, catching SecurityException so missing
 * permissions never propagate. Both methods take a Context per call and keep no state. Each
 * returns "" rather than null when nothing is available.
 */
package mail139.umcsdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备标识。系统不给电话信息（无权限或新系统限制）时，设备号退回到 ANDROID_ID，SIM序列号退回到空串。
 */
public class DeviceInfo {

	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			Logger.d("DeviceInfo", "no device id: " + e.getMessage());
		}
		// An empty id is treated like a missing one, so the fallback also covers devices that
		// return "" instead of null.
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// ANDROID_ID itself may be null, hence the final guard.
		return id == null ? "" : id;
	}

	public static String getSimSerial(Context context) {
		String serial = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				serial = tm.getSimSerialNumber();
			}
		} catch (SecurityException e) {
			Logger.d("DeviceInfo", "no sim serial: " + e.getMessage());
		}
		// No fallback here, unlike getDeviceId: any failure gives "".
		return serial == null ? "" : serial;
	}
}
