/*
 * Runs one contacts sync pass and broadcasts completion to registered handlers. run calls sync,
 * which goes on only when account, sid and rmkey are all non-empty, then runs the local and the
 * remote pass of a ContactsIf in that order. ContactsIf calls back fireLocalSyncComplete and
 * fireRemoteSyncComplete, and each sends a copy of its message to every handler in the map.
 * Handlers are keyed by a caller-chosen string, one per key.
 */
package cn.evledex.calendar.sync.contact;

import android.os.Message;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.CalAccount;
import cn.evledex.calendar.sync.IServiceJob;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactsSyncJob extends IServiceJob {

	static final String TAG = "ContactsSyncJob";
	private ContactsSyncService mContext;	
	/**
	 * The first service passed to getInstance stays the job's context for every later caller.
	 */
	private static ContactsSyncJob INSTANCE = null;
	/**
	 * 同步状态处理器 . 不同的实现将在不同的状态同步时收到通知.
	 */
	Map<String, ContactsStatusHandler> mSyncStatusHandlers = new ConcurrentHashMap<String, ContactsStatusHandler>();

	private ContactsSyncJob(ContactsSyncService context) {
		this.mContext = context;
	}

	private byte[] mLock = new byte[0];

	@Override
	public void run() {
		super.run();

		EvtLog.d(TAG, "execute sysnJob.");

		try {
			// Failures are logged and not rethrown, so the executor thread ends the task normally.
			sync();
		} catch (Exception e) {
			EvtLog.e(TAG,e);
		} 
	}

	/**
	 * 返回 ContactsSyncJob 的单例.
	 * 
	 * @return 返回 ContactsSyncJob 的实例.
	 */
	public static ContactsSyncJob getInstance(ContactsSyncService context) {
		if (INSTANCE == null) {
			synchronized (ContactsSyncJob.class) {
				if (INSTANCE == null) {
					INSTANCE = new ContactsSyncJob(context);
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * 添加同步状态处理方法
	 * 
	 * @param handler
	 * @param key
	 */
	void addSyncStatusHandler(ContactsStatusHandler handler, String key) {
		// Adding under an existing key replaces that handler, keeping one handler per key.
		mSyncStatusHandlers.remove(key);
		mSyncStatusHandlers.put(key, handler);
	}

	/**
	 * 去除同步状态处理方法
	 * 
	 * @param key
	 */
	void removeSyncStatusHandler(String key) {
		mSyncStatusHandlers.remove(key);
	}

	void fireLocalSyncComplete() {
		EvtLog.d(TAG, "fireLocalSyncComplete.");
		// The payload is an empty array; receivers only look at the message code.
		sendMsg(obtainMessage(ContactsStatusHandler.MSG_LOCAL_SYNC_COMPLETE, new Object[] {}));
	}

	void fireRemoteSyncComplete() {
		EvtLog.d(TAG, "fireRemoteSyncComplete.");
		sendMsg(obtainMessage(ContactsStatusHandler.MSG_REMOTE_SYNC_COMPLETE, new Object[] {}));
	}

	Message obtainMessage(int msgWhat, Object obj) {
		// Built directly rather than from the message pool; sendMsg sends only copies of it.
		Message msg = new Message();
		msg.what = msgWhat;
		msg.obj = obj;
		return msg;
	}

	void sendMsg(Message msg) {
		
		// Iterating a ConcurrentHashMap does not throw if handlers are added or removed during the
		// loop.
		Iterator<Map.Entry<String, ContactsStatusHandler>> localIterator = mSyncStatusHandlers.entrySet().iterator();
		while (localIterator.hasNext()) {
			Map.Entry<String, ContactsStatusHandler> entry = localIterator.next();
			ContactsStatusHandler synchandler = entry.getValue();
			// Each handler gets its own copy, since one Message object can be queued only once.
			Message msgCopy = Message.obtain(msg);
			if (synchandler != null && msgCopy != null)
				synchandler.sendMessage(msgCopy);
		}
	}

	void sync() throws InterruptedException {
		EvtLog.i(TAG, "start contacts sync.");
		EvtLog.i(TAG, "contacts thread name: " + Thread.currentThread().getName());

		// 获取账户信息
		CalAccount calAccount = CalendarSDK.getInstance(mContext).getCalAccount();
		String account = calAccount.getAccount();
		String sid = calAccount.getSid();
		String rmkey = calAccount.getRmkey();
		// Sync proceeds only when account, sid and rmkey are all non-empty; otherwise nothing is
		// synced and no completion is fired.
		boolean hasLogin = (!StringUtil.isNullOrEmpty(account) && !StringUtil.isNullOrEmpty(sid) && !StringUtil.isNullOrEmpty(rmkey)); 

		ContactsIf contactsIf = new ContactsIf(mContext, this, account);
		if(hasLogin) {
			// Local runs fully before remote, both on the executor thread that runs this job.
			doSyncLocal(contactsIf);
			doSyncRemote(contactsIf);
		} else {
			EvtLog.i(TAG, "account no exist.");
		}
		EvtLog.i(TAG, "end contacts sync.");
	}
	
	/**
	 * 本地联系人同步
	 * 
	 * @param contactsIf
	 */
	private void doSyncLocal(ContactsIf contactsIf) {
		EvtLog.i(TAG, "doSyncLocal.");
		contactsIf.doSyncLocal();
	}

	/**
	 * 远程联系人同步
	 * 
	 * @param contactsIf
	 */
	private void doSyncRemote(ContactsIf contactsIf) {
		EvtLog.i(TAG, "doSyncRemote.");
		contactsIf.doSyncRemote();
	}
}
