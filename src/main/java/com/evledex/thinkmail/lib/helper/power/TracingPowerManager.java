/*
 * Wraps PowerManager so that every wake lock it hands out remembers the tag it was created with. A
 * single process-wide instance holds the PowerManager, taken from the application context. Each
 * TracingWakeLock is an inner class that reaches that PowerManager through the outer instance and
 * forwards acquire and release to it.
 */
package com.evledex.thinkmail.lib.helper.power;

import android.content.Context;
import android.os.PowerManager;

/**
 * Hands out wake locks that are named after their users, so that a push connection can keep
 * the device awake while it waits (PushReceiver.sleep).
 */
public class TracingPowerManager {
    private static TracingPowerManager sTracingPowerManager;

    private final PowerManager mPowerManager;

    public static synchronized TracingPowerManager getPowerManager(Context context) {
        if (sTracingPowerManager == null) {
            // Stores the application context, so the singleton never keeps an Activity that a
            // caller passed in.
            sTracingPowerManager = new TracingPowerManager(context.getApplicationContext());
        }
        return sTracingPowerManager;
    }

    private TracingPowerManager(Context context) {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public TracingWakeLock newWakeLock(int flags, String tag) {
        return new TracingWakeLock(flags, tag);
    }

    /**
     * A non-static inner class: building one needs a TracingPowerManager, which newWakeLock
     * supplies.
     */
    public class TracingWakeLock {
        private final PowerManager.WakeLock mWakeLock;
        private final String mTag;

        public TracingWakeLock(int flags, String tag) {
            mTag = tag;
            mWakeLock = mPowerManager.newWakeLock(flags, tag);
        }

        public void setReferenceCounted(boolean counted) {
            mWakeLock.setReferenceCounted(counted);
        }

        public void acquire() {
            mWakeLock.acquire();
        }

        /**
         * Held at most for the timeout.
         */
        public void acquire(long timeout) {
            mWakeLock.acquire(timeout);
        }

        public void release() {
            // Releasing only while held turns a second release, or a release after a timed acquire
            // has expired, into a no-op rather than an under-lock exception.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        public String getTag() {
            return mTag;
        }
    }
}
