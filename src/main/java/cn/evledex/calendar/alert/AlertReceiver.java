/*
 * Handles the reminder broadcast. It loads every alert still scheduled whose alarm time is at or
 * before the broadcast's alarmTime. For each alert whose event still exists it posts one
 * notification, and it marks every loaded alert fired with one shared time. Because the query uses
 * <=, alerts that are due but still scheduled are picked up by the next broadcast. The alert id
 * serves as both the notification id and the PendingIntent request code, which ties each
 * notification to its own event.
 */
package cn.evledex.calendar.alert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import cn.evledex.calendar.R;
import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.database.dao.CAlertDao;
import cn.evledex.calendar.database.model.CAlert;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.ui.ScheduleDetailActivity;
import cn.evledex.library.util.EvtLog;

/**
 * Receives the reminder alarm set by AlertUtils.scheduleAlarm: every scheduled alert due by the
 * alarm time is shown as a notification that opens the event, and marked fired.
 */
public class AlertReceiver extends BroadcastReceiver {
	private static final String TAG = "AlertReceiver";
	private static final String CHANNEL_ID = "calendar_reminder";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored. scheduleAlarm sends only ACTION_EVENT_REMINDER, addressed to
		// this package.
		if (!AlertUtils.ACTION_EVENT_REMINDER.equals(intent.getAction())) {
			return;
		}
		// Falls back to the current time when the extra is missing, so such a broadcast handles
		// every alert already due.
		long alarmTime = intent.getLongExtra("alarmTime", System.currentTimeMillis());
		CAlertDao alertDao = CalendarController.getAlertDao();
		List<CAlert> alerts = alertDao.queryBySql("SELECT * FROM " + CAlertDao.TABLE_NAME
				+ " where state = ? and alarmTime <= ?",
				new String[] { String.valueOf(CAlert.STATE_SCHEDULED), String.valueOf(alarmTime) });
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O on. Re-creating the channel with the same id on each
		// broadcast does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.contact_hall_calendar), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Taken once, so all alerts handled by this broadcast get the same notify time.
		long now = System.currentTimeMillis();
		for (CAlert alert : alerts) {
			VEvent event = CalendarController.getEventDao().queryEventByEventId(alert.getEventId());
			if (event != null) {
				Intent open = new Intent(context, ScheduleDetailActivity.class)
						.putExtra(ScheduleDetailActivity.SCHEDULE_KEY, event)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Each alert gets its own request code. With a shared code, FLAG_UPDATE_CURRENT
				// would overwrite the extras of earlier notifications, and every tap would open
				// the last event.
				PendingIntent pi = PendingIntent.getActivity(context, alert.getId(), open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				nm.notify(TAG, alert.getId(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID)
						: new Notification.Builder(context))
						.setSmallIcon(context.getApplicationInfo().icon)
						.setContentTitle(event.getTitle())
						.setContentText(event.getSite())
						.setContentIntent(pi).setAutoCancel(true).build());
			}
			// The alert is marked fired even when its event no longer exists, so the next
			// broadcast's query does not select it again.
			alert.setState(CAlert.STATE_FIRED).setNotifyTime(now);
			// A failed update is only logged. That alert stays scheduled in the table, so the next
			// broadcast's query picks it up again.
			try {
				alertDao.update(alert, alert);
			} catch (Exception e) {
				EvtLog.w(TAG, e);
			}
		}
	}
}
