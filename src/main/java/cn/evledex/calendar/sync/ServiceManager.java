/*
 * Owns one binding to the sync service per instance. The constructor binds at once; when the
 * system connects, the inner connection stores the binder, sets isServiceConnected and passes the
 * ServiceRequest to the callback, which is the only way a caller receives it. A disconnect clears
 * both fields, and close() unbinds.
 */
package cn.evledex.calendar.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.evledex.library.util.EvtLog;

/**
 * Binds to SyncService and hands its binder, a ServiceRequest, to the callback once connected.
 * Binding starts in the constructor.
 */
public class ServiceManager {

	public final static String TAG = "ServiceManager";
	private boolean isServiceConnected = false;
	private ServiceRequest mServiceRequest;
	private final Context requestor;
	private final SyncServiceConnection myConnection = new SyncServiceConnection();
	private final ServiceManagerCallBack scb;

	public ServiceManager(Context context, ServiceManagerCallBack scb) {
		this.requestor = context;
		this.scb = scb;
		connectService();
	}

	private void connectService() {
		try {
			if (!isServiceConnected) {
				// BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
				// onServiceConnected, not from this call.
				requestor.bindService(new Intent(requestor, SyncService.class), myConnection, Context.BIND_AUTO_CREATE);
			}
		} catch (Exception e) {
			EvtLog.e(TAG, "Error connecting to service: " + e.getMessage());
		}
	}

	private class SyncServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast relies on SyncService returning a ServiceRequest binder; any other type
			// throws ClassCastException here.
			mServiceRequest = (ServiceRequest) service;
			isServiceConnected = true;
			if (scb != null) {
				scb.serviceConnected(mServiceRequest);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			EvtLog.e(TAG, "Connection to SyncService unexpectedly disrupted.");
			mServiceRequest = null;
			isServiceConnected = false;
		}
	}

	public void close() {
		if (isServiceConnected) {
			// The flag is cleared first, so a second close() does not unbind again.
			isServiceConnected = false;
			requestor.unbindService(myConnection);
		}
	}
}
