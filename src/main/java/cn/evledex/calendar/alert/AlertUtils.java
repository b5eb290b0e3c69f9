/*
 * Turns an event's repeat settings into a reminder time and arms the system alarm that
 * AlertReceiver handles. nextOccurDate sends one-time events to OnceTimeRule. For repeating events
 * it walks day by day from the later of offset and the first occurrence, tests each day with
 * occursOn and places the time of day with occurrenceTime. The result is the occurrence minus the
 * lead taken from beforeType and beforeTime, or -1 when nothing is found.
 */
package cn.evledex.calendar.alert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.rrule.Event;
import cn.evledex.calendar.rrule.impl.OnceTimeRule;
import cn.evledex.calendar.util.ServerFieldUtils;
import cn.evledex.library.util.EvtLog;

import java.util.Calendar;
import java.util.Date;

/**
 * Event reminders: the next alarm time of an event and the system alarm for it.
 */
public class AlertUtils {

	private static final String TAG = "AlertUtils";

	/** Broadcast when a reminder is due. */
	public static final String ACTION_EVENT_REMINDER = "cn.evledex.calendar.action.EVENT_REMINDER";

	/** Default lead time of an alert, in minutes. */
	public static final int MINUTES = 15;

	/** All-day events are reminded relative to 08:30 of their day. */
	private static final long ALL_DAY_BASE = 30600000L;

	/** How far ahead a repeating event is searched, in days. */
	private static final int MAX_SEARCH_DAYS = 366 * 4 + 1;

	/**
	 * The alarm time (occurrence minus the event's lead) of the first occurrence of the event that
	 * starts at or after offset, or -1 when there is none. The occurrences follow the event's
	 * repeat settings: sendInterval with its dateFlag (the Sunday-first 0/1 mask of a weekly
	 * event).
	 */
	public static long nextOccurDate(VEvent event, long offset) {
		// The lead in milliseconds. For example, 15 minutes gives 15 × 60000 = 900000 ms, so an
		// occurrence at 10:00 yields an alarm at 09:45.
		long lead = ServerFieldUtils.getMinutes(event.getBeforeType(), event.getBeforeTime()) * 60000L;
		// The first occurrence at the event's own time of day (08:30 for all-day events). Every
		// candidate must be at or after it.
		long start = occurrenceTime(event, event.getDtstart());
		int interval = event.getSendInterval();
		if (interval == Constants.INTERVAL_DISPOSABLE) {
			// One-time events are handed to the rule with the placed start and the raw dtend. The
			// rule is asked from one millisecond before offset.
			Date next = new OnceTimeRule(new Event(new Date(start), new Date(event.getDtend())))
					.nextOccurDate(new Date(offset - 1));
			// No further occurrence gives -1. Otherwise the lead is subtracted here too.
			return next == null ? -1 : next.getTime() - lead;
		}
		Calendar day = Calendar.getInstance();
		// Scanning starts on the day of the later of offset and the first occurrence, so days
		// before the event begins are never tested.
		day.setTimeInMillis(Math.max(offset, start));
		Calendar first = Calendar.getInstance();
		// Carries the start's weekday, day of month and month, which occursOn compares against.
		first.setTimeInMillis(event.getDtstart());
		// Bounded to MAX_SEARCH_DAYS, 366 × 4 + 1 = 1465 days, just over four years. When no day
		// in that window matches, the method returns -1 instead of scanning on.
		for (int i = 0; i < MAX_SEARCH_DAYS; i++) {
			if (occursOn(event, first, day)) {
				long time = occurrenceTime(event, day.getTimeInMillis());
				// The first scanned day's time may already be past. For example, a daily 09:00
				// event with offset at 10:00 skips today's 09:00 and returns tomorrow's 09:00
				// minus the lead. The alarm can fall before offset when the lead is longer than
				// the gap.
				if (time >= offset && time >= start) {
					return time - lead;
				}
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		EvtLog.d(TAG, "no next occurrence of " + event.getTitle());
		return -1;
	}

	/**
	 * The event's time of day (08:30 for all-day events) on the day of dayMillis.
	 */
	private static long occurrenceTime(VEvent event, long dayMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayMillis);
		Calendar s = Calendar.getInstance();
		s.setTimeInMillis(event.getDtstart());
		// Clears the time, keeping only the date of dayMillis, before the event's time of day is
		// applied.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (event.getAllDay() == 1) {
			// ALL_DAY_BASE is 30600000 ms = 510 minutes = 8 h 30 min, so an all-day event yields
			// 08:30 of that local day.
			return c.getTimeInMillis() + ALL_DAY_BASE;
		}
		// Hour, minute and second come from dtstart. Milliseconds stay 0.
		c.set(Calendar.HOUR_OF_DAY, s.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, s.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, s.get(Calendar.SECOND));
		return c.getTimeInMillis();
	}

	private static boolean occursOn(VEvent event, Calendar first, Calendar day) {
		int interval = event.getSendInterval();
		if (interval == Constants.INTERVAL_DAY) {
			return true;
		} else if (interval == Constants.INTERVAL_WEEK) {
			String flags = event.getDateFlag();
			// Runs 0 = Sunday to 6 = Saturday, the indexes of the dateFlag mask. For example,
			// "0100010" marks Monday and Friday.
			int index = day.get(Calendar.DAY_OF_WEEK) - 1;
			// When no day is marked (null, empty or all '0'), the event repeats on the weekday of
			// its first start.
			if (flags == null || flags.indexOf('1') == -1) {
				return index == first.get(Calendar.DAY_OF_WEEK) - 1;
			}
			// A mask shorter than the index leaves those days unmarked, without an exception.
			return index < flags.length() && flags.charAt(index) == '1';
		} else if (interval == Constants.INTERVAL_MONTH) {
			// Must be the same day of month as the start, so a start on the 31st matches only
			// months that have a 31st.
			return day.get(Calendar.DAY_OF_MONTH) == first.get(Calendar.DAY_OF_MONTH);
		} else if (interval == Constants.INTERVAL_YEAR) {
			return day.get(Calendar.DAY_OF_MONTH) == first.get(Calendar.DAY_OF_MONTH)
					&& day.get(Calendar.MONTH) == first.get(Calendar.MONTH);
		}
		// Any other interval never matches, so nextOccurDate scans the whole window and returns
		// -1.
		return false;
	}

	/**
	 * Sets the system alarm that broadcasts ACTION_EVENT_REMINDER at alarmTime.
	 */
	public static void scheduleAlarm(Context context, AlarmManager am, long alarmTime) {
		if (am == null) {
			return;
		}
		Intent intent = new Intent(ACTION_EVENT_REMINDER);
		// Addresses the broadcast to this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtra("alarmTime", alarmTime);
		// The request code is alarmTime in whole seconds. Alarms in different seconds coexist, and
		// scheduling again for the same second updates that PendingIntent and replaces its alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, (int) (alarmTime / 1000), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// RTC_WAKEUP means wall-clock time, and the device is woken if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
		EvtLog.d(TAG, "schedule alarm at " + new Date(alarmTime));
	}
}
