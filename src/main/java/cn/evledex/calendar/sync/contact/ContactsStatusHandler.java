/*
 * Turns the two completion messages ContactsSyncJob sends into abstract callbacks on the handler's
 * own looper thread. The message payload is cast to Object[] but never read; codes other than the
 * two constants are ignored.
 */
package cn.evledex.calendar.sync.contact;

import android.os.Handler;
import android.os.Message;

public abstract class ContactsStatusHandler extends Handler {

	static final String TAG = "ContactsStatusHandler";
	/** 本地同步完成 */
	public final static int MSG_LOCAL_SYNC_COMPLETE = 1;
	/** 远程同步完成，含全量和增量 */
	public final static int MSG_REMOTE_SYNC_COMPLETE = 2;
	
	abstract public void onRemoteSyncComplete();

	abstract public void onLocalSyncComplete();

	@Override
	public void handleMessage(Message msg) {
    	Object[] res;
		switch (msg.what) {
		case MSG_LOCAL_SYNC_COMPLETE:
			res = (Object[]) msg.obj;
			res = (Object[]) msg.obj;	
			onLocalSyncComplete();
			break;
		case MSG_REMOTE_SYNC_COMPLETE:
			res = (Object[]) msg.obj;
			res = (Object[]) msg.obj;	
			onRemoteSyncComplete();
			break;
		default:
			break;
		}
	}
}
