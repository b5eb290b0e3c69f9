/*
 * Assembles the device registration JSON string from a user id, the device model and OS release,
 * fixed type fields and a state flag.
 */
package com.evledex.thinkmail.lib.helper.net;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.util.Md5Coder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJSONBuilder {

	public static String buildRegistJSON(String commonId, Context context, boolean isOpen){
		JSONObject json = new JSONObject();
		try {
			json.put("userId", commonId);
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The Wi-Fi MAC is used when connection info exists and the MAC is non-empty. The
			// telephony device id is tried only when connection info is null; otherwise this
			// placeholder stays. The chosen value is passed through Md5Coder.md5.
			String mac = "idNull";
			if(wifiManager.getConnectionInfo() != null){
				String macTemp = wifiManager.getConnectionInfo().getMacAddress();
				if(!TextUtils.isEmpty(macTemp)){
					mac = macTemp;
				}
			}else if(!TextUtils.isEmpty(telephonyManager.getDeviceId())){
				mac = telephonyManager.getDeviceId();
			}
			json.put("deviceId", Md5Coder.md5(mac));
			json.put("deviceName", Build.MODEL);
			json.put("deviceSystem", "Android "+Build.VERSION.RELEASE);
			json.put("deviceType", "0");
			json.put("loginType", "0");
			if(isOpen){				
				json.put("state", 2);
			}else{
				json.put("state", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
		
	}
	
}
