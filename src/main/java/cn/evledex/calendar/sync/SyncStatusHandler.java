/*
 * Base Handler that unpacks sync status messages and dispatches them to abstract callbacks on the
 * Looper thread it was created on. Failure payloads are {Integer, String} arrays and completion
 * payloads are one-element Boolean arrays; other message types are ignored.
 */
package cn.evledex.calendar.sync;

import android.os.Handler;
import android.os.Message;

public abstract class SyncStatusHandler extends Handler {
	static final String TAG = "SyncStatusHandler";
	public static final int MSG_SYNC_FAILURE = 1;
	public static final int MSG_SYNC_COMPLETE = 2;

	public SyncStatusHandler() {
		super();
	}

	public abstract void onSyncFailure(int errCode, String errMsg);

	public abstract void onSyncComplete(boolean isOK);

	public void handleMessage(Message msg) {
		Object[] objs;
		switch (msg.what) {
			case MSG_SYNC_FAILURE:
				objs = (Object[]) msg.obj;
				onSyncFailure((Integer) objs[0], (String) objs[1]);
				break;
			case MSG_SYNC_COMPLETE:
				objs = (Object[]) msg.obj;
				onSyncComplete(((Boolean) objs[0]).booleanValue());
				break;
		}
	}
}
