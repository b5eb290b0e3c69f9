/*
 * Hosts one UMCSyncAdapter for the whole process and gives its binder to the sync framework.
 * onCreate builds the adapter under syncLock into a static field, so later service instances reuse
 * it, and onBind relies on Android running onCreate before any bind.
 */
package mail139.umcsdk.trustauthentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UMCSyncService extends Service {
    private static final Object syncLock = new Object();
    private static UMCSyncAdapter umcSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (syncLock){
            if(umcSyncAdapter == null){
                umcSyncAdapter = new UMCSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return umcSyncAdapter.getSyncAdapterBinder();
    }
}
