/*
 * Binds to ContactsSyncService and hands out its controller interface. The constructor asks for
 * binding at once; the controller arrives later in onServiceConnected, which sets the connected
 * flag and calls the optional callback. Until that callback, getContactsServiceController returns
 * null. Each call to connectService or getContactsServiceController binds again while no
 * connection is held.
 */
package cn.evledex.calendar.sync.contact;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.evledex.library.util.EvtLog;

public class ContactsServiceManager {
	
	public final static String TAG = "ContactsServiceManager";
	private boolean isServiceConnected = false;
	private IContactsServiceController mContactsServiceController;
	private Context requestor;
	/**
	 * One connection object is reused, so unbindService gets the same instance that bindService
	 * was given.
	 */
	private ExServiceConnection myConnection = new ExServiceConnection();
	/**
	 * Read when the connection arrives, not when binding is requested, so assigning it after
	 * this(context) still reaches onServiceConnected.
	 */
	private ContactsServiceManagerCallBack scb;
	
	public ContactsServiceManager(Context context) {
		requestor = context;
		connectService();
	}
	
	public ContactsServiceManager(Context context, ContactsServiceManagerCallBack scb) {
		this(context);
		this.scb = scb;
	}
	
	public boolean isConnected(){
		return isServiceConnected;
	}
	
	/**
	 * connect service method.
	 */
	public void connectService() {
		try {
			if(!isServiceConnected) {
				/**
				 * bind contacts sync service
				 */
				requestor.bindService(new Intent(requestor, ContactsSyncService.class), myConnection, Context.BIND_AUTO_CREATE );
			}	
		} catch (Exception e) {
			EvtLog.e(TAG, "Error connecting to service: " + e.getMessage());
		}
	}

	private class ExServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds because the service's onBind returns its own Binder subclass
			// implementing this interface.
			mContactsServiceController = (IContactsServiceController) service;
			isServiceConnected = true;
			if(scb != null){
				scb.serviceConnected(mContactsServiceController);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			EvtLog.e(TAG, "Connection to AcalService unnexpectedly disrupted.");
			// Clearing the flag makes the next connectService call bind again.
			mContactsServiceController = null;
			isServiceConnected = false;
		}

	}
	
	
	/**
	 * get contacts service controller method.
	 * @return
	 */
	public IContactsServiceController getContactsServiceController(){
		// Binding is asynchronous, so the value returned here is the current one and may still be
		// null.
		connectService();
		return mContactsServiceController;
	}
	
	public void close() {
		// Unbinds only while a connection is held; the flag itself is left to the disconnect
		// callback.
		if(isServiceConnected) {
			requestor.unbindService(myConnection);
		}
	}
	
	public interface ContactsServiceManagerCallBack{
		public void serviceConnected(IContactsServiceController contactsServiceController);
	}

}
