/*
 * Unregisters a broadcast receiver and drops any exception, such as the one Android throws for an
 * unregistered receiver.
 */
package cn.evledex.calendar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;

public class BroadcastReceiverUtils {
	
	public static void unregisterReceiver(Context context, BroadcastReceiver receiver){
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			
		}
	}
}
