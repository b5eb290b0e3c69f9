/*
 * Runs a background check by calling DeviceManagerControl.checkDeviceAllAccount when it gets a
 * start request, and stops itself when it gets a stop request. The static helpers build an
 * explicit intent with one of two action strings, pass it through addWakeLock, and deliver it with
 * startService. The startService override then chooses a branch by that action.
 */
package com.evledex.thinkmail.lib.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evledex.thinkmail.lib.manager.DeviceManagerControl;

public class CheckDeviceService extends CoreService {
	public static final String LOG_TAG = "checkDevice";
	private static final String START_SERVICE="com.evledex.thinkmail.lib.service.DeviceManagerService.startService";
	private static final String STOP_SERVICE="com.evledex.thinkmail.lib.service.DeviceManagerService.stopService";
	public static void startService(final Context context) {
		final Intent i = new Intent();
		i.setClass(context, CheckDeviceService.class);
		i.setAction(START_SERVICE);
		addWakeLock(context,i);
		context.startService(i);
	}
	/**
	 * Stopping also goes through context.startService, so the running instance gets the stop
	 * action in its startService override instead of being destroyed directly.
	 */
	public static void stopService(final Context context) {
		final Intent i = new Intent();
		i.setClass(context, CheckDeviceService.class);
		i.setAction(STOP_SERVICE);
		addWakeLock(context,i);
		context.startService(i);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		setAutoShutdown(false);
	}

	@Override
	public int startService(final Intent intent, final int startId) {
		// START_STICKY asks Android to recreate the service if it is killed; only the stop branch
		// changes this to START_NOT_STICKY.
		int type = START_STICKY;
		if(START_SERVICE.equals(intent.getAction())) {
			DeviceManagerControl.checkDeviceAllAccount(this);
		}else if(STOP_SERVICE.equals(intent.getAction())){
			Log.e("-----服务停止---","="+intent.getAction());
			// stopSelf(startId) stops the service only if no newer start request has arrived since
			// this one.
			stopSelf(startId);
			type = START_NOT_STICKY;
		}
		return type;
	}

}
