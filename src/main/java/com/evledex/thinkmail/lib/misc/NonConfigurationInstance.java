package com.evledex.thinkmail.lib.misc;

import android.app.Activity;

/**
 * {@link NonConfigurationInstance} is used to implement portions of a fragment
 * or activity that should be retained across configuration changes.
 */
public interface NonConfigurationInstance {
    /**
     * @return {@code true} if the instance wishes to be retained
     */
    public boolean retain();

    /**
     * Invoked on a newly instantiated activity when retain previously returned true.
     * @param activity A previous activity to grab state from
     */
    public void restore(Activity activity);
}
