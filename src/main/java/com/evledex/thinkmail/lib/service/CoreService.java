/*
 * Pairs a static wake-lock registry with a final onStartCommand. addWakeLock takes a partial wake
 * lock, stores it under a fresh integer id and writes that id into the intent. When the service
 * later handles that intent, onStartCommand removes the lock by its id and releases it, even if
 * the subclass throws.
 */
package com.evledex.thinkmail.lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the app's background services. A caller that starts a service with addWakeLock keeps
 * the device awake until the service has handled the intent. Subclasses do their work in
 * startService(Intent, int) and return START_STICKY or START_NOT_STICKY; with auto-shutdown on
 * (the default) the service stops itself once the last start request has been handled.
 */
public abstract class CoreService extends Service {

    private static final String WAKE_LOCK_ID = "com.evledex.thinkmail.service.CoreService.wakeLockId";
    /**
     * Static so that a lock taken in the caller's context can be found by the service instance;
     * ids come from an ever-increasing counter, so each intent gets its own entry.
     */
    private static final ConcurrentHashMap<Integer, PowerManager.WakeLock> sWakeLocks =
            new ConcurrentHashMap<Integer, PowerManager.WakeLock>();
    private static final AtomicInteger sWakeLockSeq = new AtomicInteger(0);
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

    private boolean mAutoShutdown = true;

    /**
     * Takes a wake lock that lasts until the service started by this intent has handled it.
     */
    protected static void addWakeLock(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "thinkmail:CoreService");
        // Not reference counted, so one release frees it; the 60-second timeout releases it anyway
        // if the service never handles the intent.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(WAKE_LOCK_TIMEOUT);
        Integer id = sWakeLockSeq.getAndIncrement();
        sWakeLocks.put(id, wakeLock);
        intent.putExtra(WAKE_LOCK_ID, id);
    }

    protected void setAutoShutdown(boolean autoShutdown) {
        mAutoShutdown = autoShutdown;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system passes when it restarts a sticky service, skips the
        // subclass but still reaches the cleanup.
        int result = START_NOT_STICKY;
        try {
            if (intent != null) {
                result = startService(intent, startId);
            }
        } finally {
            if (intent != null && intent.hasExtra(WAKE_LOCK_ID)) {
                PowerManager.WakeLock wakeLock = sWakeLocks.remove(intent.getIntExtra(WAKE_LOCK_ID, -1));
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
            if (mAutoShutdown) {
                // stopSelf(startId) stops the service only if no newer start request has arrived
                // since, so overlapping requests are not cut short.
                stopSelf(startId);
            }
        }
        return result;
    }

    /**
     * Handles one start request.
     */
    public abstract int startService(Intent intent, int startId);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
