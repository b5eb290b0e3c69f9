/*
 * Contract for a screen-lock helper that activities drive from their lifecycle and screen events.
 * It keeps foreground and exit flags, decides when to show an unlock screen, and offers navigation
 * and preference helpers.
 */
package com.evledex.thinkmail.ui.lockpattern.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public interface ISafeProtect {
    void setVerify(Activity mActivity, boolean isVerify);
    void saveExit(Activity mActivity, boolean exit);
    void onStart(Activity mActivity);
    void onResume(Activity mActivity);
    void onStop(Activity mActivity);
    void onDestroy(Activity mActivity);
    void onScreenOn(Activity mActivity);
    void onScreenOff(Activity mActivity);
    void skip(Activity mActivity, Class<?> toAbstractBaseActivity, Bundle bundle, boolean isClose);
    void saveBoolean(Context context, String key, Boolean value);
    void setForeGroundStatus(Context context, Boolean value);
    String getLockPattern();
}
