/*
 * Android service that runs the shared SyncJob on a private one-thread executor. onStart and a
 * bound client's syncNow both submit the job. Bound clients also register status handlers through
 * the binder returned by onBind. onCreate must run first so the job exists. The executor queue
 * holds one waiting job, so a submit made while one job runs and another waits is rejected and
 * only logged.
 */
package cn.evledex.calendar.sync;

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

public class SyncService extends IntentService {
	static final String TAG = "SyncService";
	private SyncService mContext;
	private IServiceJob mServiceJob;
	private ServiceRequestHandler serviceRequest = new ServiceRequestHandler();

	/** Single-thread executor for sync jobs; at most one job waits in the queue. */
	private static final int CORE_POOL_SIZE = 1;
	private static final int MAXIMUM_POOL_SIZE = 1;
	private static final long SIZE_KB = 1024L;

	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(null, r, "SyncService AsyncTask #"
					+ mCount.getAndIncrement(), SIZE_KB << 7);
			thread.setPriority(Thread.MIN_PRIORITY + 3);
			return thread;
		}
	};

	/**
	 * Keep-alive has no effect because core and maximum sizes are both one, so the single worker
	 * thread is kept.
	 */
	private static final ThreadPoolExecutor mExeServ = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 0, TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

	public SyncService() {
		super("SyncService");
	}

	public void onCreate() {
		EvtLog.i(TAG, "onCreate");
		super.onCreate();
		mContext = this;
		// The binder methods cast this field to SyncJob, so it must hold the SyncJob instance.
		mServiceJob = SyncJob.getInstance(mContext);

	}

	public void onDestroy() {
		super.onDestroy();
	}

	protected void onHandleIntent(Intent intent) {

		startService();
	}

	public void onStart(Intent intent, int startId) {
		EvtLog.i(TAG, "onStart");
		handleCommand(intent);
	}

	public IBinder onBind(Intent intent) {
		return serviceRequest;
	}

	// 启动服务
	private synchronized void startService() {

	}

	private class ServiceRequestHandler extends Binder implements ServiceRequest {
		public void syncNow() {
			SyncService.this.executeJob();
		}

		public void addSyncStatusHandler(SyncStatusHandler labelChangedHandler, String key) {
			((SyncJob) SyncService.this.mServiceJob).addSyncStatusHandler(labelChangedHandler, key);
		}

		public void removeSyncStatusHandler(String key) {
			((SyncJob) SyncService.this.mServiceJob).removeSyncStatusHandler(key);
		}
	}

	/**
	 * 处理命令<br/>
	 *
	 * @param inRequest
	 */
	private void handleCommand(Intent inRequest) {
		executeJob();
	}

	/**
	 * 执行同步任务<br/>
	 * 提交服务
	 */
	private void executeJob() {
		try {
			EvtLog.i(TAG, "submit service job.");
			// When the queue is full, submit throws RejectedExecutionException, which is caught
			// and logged, dropping that request.
			mExeServ.submit(mServiceJob);
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
	}
}
