/*
 * Runs one calendar sync pass and reports its outcome to every registered SyncStatusHandler. A
 * single shared instance comes from getInstance, and SyncService submits it to its executor. run
 * lowers thread priority, then calls sync and logs any exception. sync first checks the network,
 * then reads the stored account. If name, sid and rmkey are all non-empty, it syncs labels, then
 * calendars, then reports completion. Otherwise it fires the session-error callback, and reports a
 * token failure only once consecutive bad checks exceed three. Status reaches each handler as its
 * own copy of a Message.
 */
package cn.evledex.calendar.sync;

import android.os.Message;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.CalAccount;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;
import cn.evledex.library.util.TelephoneUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncJob extends IServiceJob {
	static final String TAG = "SyncJob";
	private SyncService mContext = null;
	private static SyncJob instance = null;

	/**
	 * Handlers are keyed by a caller-chosen string; a concurrent map lets sendMsg iterate while
	 * binder threads add or remove handlers.
	 */
	private Map<String, SyncStatusHandler> mSyncStatusHandlers = new ConcurrentHashMap<String, SyncStatusHandler>();

	/**
	 * Counts consecutive failed account checks; it is reset to zero whenever an account check
	 * passes.
	 */
	private final AtomicInteger mSyncRetries = new AtomicInteger(0);
	private static final int DEFAULT_MAX_RETRIES = 3;

	private SyncJob(SyncService context) {
		mContext = context;
	}

	public void run() {
		super.run();
		EvtLog.d(TAG, "execute sysnJob.");
		try {
			sync();
		} catch (Exception e) {
			EvtLog.e(TAG, e);
		}
	}

	/**
	 * Lazily creates the shared instance under the class lock; the context from the first call is
	 * kept and later arguments are ignored.
	 */
	public static SyncJob getInstance(SyncService context) {
		if (instance == null) {
			synchronized (SyncJob.class) {
				if (instance == null) {
					instance = new SyncJob(context);
				}
			}
		}

		return instance;
	}

	/**
	 * Any handler already under this key is replaced, so each key maps to exactly one handler.
	 */
	void addSyncStatusHandler(SyncStatusHandler labelChangedHandler, String key) {
		this.mSyncStatusHandlers.remove(key);
		this.mSyncStatusHandlers.put(key, labelChangedHandler);
	}

	void removeSyncStatusHandler(String key) {
		this.mSyncStatusHandlers.remove(key);
	}

	void fireSyncFailure(int errorCode, String errorMsg) {
		EvtLog.d(TAG, "fireSyncFailure.");
		// obj must be {Integer, String} to match the casts in SyncStatusHandler.
		sendMsg(obtainMessage(SyncStatusHandler.MSG_SYNC_FAILURE, new Object[] { errorCode, errorMsg }), 0L, false);
	}

	void fireSyncComplete() {
		EvtLog.d(TAG, "fireSyncComplete.");
		sendMsg(obtainMessage(SyncStatusHandler.MSG_SYNC_COMPLETE, new Object[] { Boolean.valueOf(true) }), 0L, false);
	}

	/**
	 * Builds a template message; sendMsg only ever queues copies of it, never this object itself.
	 */
	Message obtainMessage(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		return message;
	}

	void sendMsg(Message message, long delayMillis, boolean removeRecent) {
		Iterator<Map.Entry<String, SyncStatusHandler>> iterator = this.mSyncStatusHandlers.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, SyncStatusHandler> entry = iterator.next();
			SyncStatusHandler handler = entry.getValue();
			// Each handler needs its own copy because one Message can be queued on only one
			// handler at a time.
			Message messageCopy = Message.obtain(message);
			if ((handler != null) && (messageCopy != null)) {
				// With removeRecent, pending messages of the same type are dropped first so only
				// the newest is delivered; both callers here pass false.
				if (removeRecent) {
					handler.removeMessages(messageCopy.what);
				}
				handler.sendMessageDelayed(messageCopy, delayMillis);
			}
		}
	}

	void sync() {
		EvtLog.i(TAG, "start sync.");
		EvtLog.i(TAG, "thread name: " + Thread.currentThread().getName());

		boolean isConn = TelephoneUtil.isNetworkAvailable();
		if (!isConn) {
			EvtLog.i(TAG, "net unavailable.");
			fireSyncFailure(ErrorCode.ERR_SYNC_CONN, ErrorCode.ERR_SYNC_CONN_STR);
		} else {

			CalAccount account = CalendarSDK.getInstance(mContext).getCalAccount();

			String accountName = account.getAccount();

			String sid = account.getSid();
			String rmkey = account.getRmkey();
			boolean accountOK = true;

			// All three credentials must be non-empty for the account to count as usable.
			if (StringUtil.isNullOrEmpty(accountName) || StringUtil.isNullOrEmpty(sid) || StringUtil.isNullOrEmpty(rmkey)) {
				accountOK = false;
			}

			CalendarIf calendarIf = new CalendarIf(mContext, this);

			calendarIf.setCredentials(accountName);

			if (accountOK) {

				// A valid account resets the failure count, so the limit applies only to
				// consecutive failures.
				mSyncRetries.set(0);

				// Labels sync before calendars, and completion fires only after both return; if
				// either throws, run logs it and no status message is sent.
				doSyncLebel(calendarIf);
				doSyncCalendar(calendarIf);
				fireSyncComplete();

			} else {
				EvtLog.i(TAG, "account no exist.");
				CalendarSDK.getInstance(mContext).onSessionErrorCallback();
				// Example: failures one to three only trigger the session-error callback, while
				// the fourth and each later one also fire a token failure until a valid account
				// resets the count.
				if (mSyncRetries.incrementAndGet() <= DEFAULT_MAX_RETRIES) {
				} else {
					fireSyncFailure(ErrorCode.ERR_SYNC_TOKEN, ErrorCode.ERR_SYNC_TOKEN_STR);
				}
			}
		}
	}

	private void doSyncLebel(CalendarIf calendarIf) {
		EvtLog.i(TAG, "doSyncLebel.");
		calendarIf.doSyncLebel();
	}

	private void doSyncCalendar(CalendarIf calendarIf) {
		EvtLog.i(TAG, "doSyncCalendar.");
		calendarIf.doSyncCalendar();
	}

}
