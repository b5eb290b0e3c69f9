/*
 * Hosts the contacts sync job and exposes control of it to bound clients. A start command through
 * onStart and a bound client's syncNow both submit the singleton job to a one-thread executor
 * whose queue holds one waiting task. onBind returns an in-process Binder that registers status
 * handlers on the job and triggers syncs.
 */
package cn.evledex.calendar.sync.contact;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.evledex.library.util.EvtLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactsSyncService extends IntentService{

	static final String TAG = "ContactsSyncService";
	private ContactsSyncService mContext;
	private ContactsSyncJob mContactsSyncJob;
	
	private static final int CORE_POOL_SIZE = 1;
	private static final int MAXIMUM_POOL_SIZE = 1;
	
	/**
	 * Capacity 1: with one sync running and one queued, a third submit is rejected by the
	 * executor's default policy, and executeJob logs the RejectedExecutionException.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(1);
	
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);
		public Thread newThread(Runnable r) {
			// Threads are named with a counter starting at 1.
			Thread thread = new Thread(null, r, "SyncService AsyncTask #" + mCount.getAndIncrement());
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	};

	/**
	 * Core and maximum are both 1, so jobs run one at a time and the zero keep-alive has no
	 * effect.
	 */
	private static final ThreadPoolExecutor mExeServ = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 0, TimeUnit.SECONDS, sWorkQueue, sThreadFactory);
	
	private ContactsServiceController mContactsServiceController = new ContactsServiceController();
	
	
	public ContactsSyncService() {
		super(ContactsSyncService.class.getSimpleName());
	}
	
	public void onCreate() {
		EvtLog.i(TAG, "onCreate");
		super.onCreate();
		mContext = this;
		// The job is a singleton, so it keeps the first service instance it was given.
		mContactsSyncJob = ContactsSyncJob.getInstance(mContext);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		startService();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		EvtLog.i(TAG, "onStart");
		// Every start command submits the job at once; the intent itself is not read.
		handleCommand(intent);		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// The same in-process controller goes to every client.
		return mContactsServiceController;
	}

	private synchronized void startService() {
	}
	
	/**
	 * 参数命令处理
	 * 
	 * @param inRequest
	 */
	private void handleCommand(Intent inRequest) {
		executeJob();
	}
	
	private void executeJob(){
		try {
			EvtLog.i(TAG, "submit service job.");
			mExeServ.submit(mContactsSyncJob);
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
	}
	
	/**
	 * The methods run on the caller's thread and act on the shared singleton job.
	 */
	private class ContactsServiceController extends Binder implements IContactsServiceController {

		@Override
		public void addContactsStatusHandler(ContactsStatusHandler handler, String key) {
			mContactsSyncJob.addSyncStatusHandler(handler, key);
		}

		@Override
		public void removeContactsStatusHandler(String key) {
			mContactsSyncJob.removeSyncStatusHandler(key);
		}

		@Override
		public void syncNow() {
			executeJob();
		}
	}
}
