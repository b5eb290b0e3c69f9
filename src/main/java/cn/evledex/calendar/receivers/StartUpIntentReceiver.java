/*
 * Keeps a sync alarm that re-arms itself. On a Constants.ACTION_ALARM broadcast it schedules the
 * same broadcast 30 minutes ahead, and it starts SyncService only when PackageUtil reports the app
 * open. The alarm from am.set fires once, so the cycle lasts only while each delivery arms the
 * next one.
 */
package cn.evledex.calendar.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.sync.SyncService;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.lib.util.CommonUtil;

import java.util.Date;

/**
 * 定时同步广播接收器
 * 
 */
public class StartUpIntentReceiver extends BroadcastReceiver
{
	static final String TAG = "StartUpIntentReceiver";

	public void onReceive(final Context context, Intent intent)
	{
		String action = intent.getAction();
		// Other actions are ignored. The alarm is re-armed before the open check, so syncing
		// resumes on a later tick once the app is open again.
		if(Constants.ACTION_ALARM.equals(action))
		{
			setAlarm(context);
			if(PackageUtil.isAppOpen(context))
			{
				startService(context);
			}

		}

	}

	/**
	 * 设置周期性同步
	 * 
	 * @param context
	 */
	private void setAlarm(final Context context)
	{
		Intent intent = new Intent(context, StartUpIntentReceiver.class);
		intent.setAction(Constants.ACTION_ALARM);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = CommonUtil.getPendingIntentForCompatSamSumgAlarm(context, intent, am);
		// 30 分钟后再次触发
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1800000L, pendingIntent);
		// 1800000 ms is 30 × 60 × 1000. nextTime is read from the clock again after set(), so the
		// logged time can trail the scheduled one by a few milliseconds.
		long nextTime = System.currentTimeMillis() + 1800000L;
		EvtLog.d(TAG, "set alarm : " + DateUtil.getDateToString(new Date(nextTime), "yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * 启动同步服务
	 * 
	 * @param context
	 */
	private void startService(final Context context)
	{
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		// The package and category are set before setClass, which then names SyncService
		// explicitly as the target.
		intent.addCategory(context.getPackageName());
		intent.setClass(context, SyncService.class);
		context.startService(intent);
	}

}
