/*
 * Locks the app with a drawn gesture pattern, following the same lifecycle flow as the number
 * lock. A lock counts as set when the pattern string stored under "user_key" through
 * LockPatternUtils is non-empty. onStop saves whether the process is still in the foreground; the
 * next onStart reads that flag, or the exit flag, and opens GestureVerifyActivity in verify mode,
 * then sets the flag back to true. Flags are kept in the "SPNAME" preference file, and the 5.0+
 * foreground test reuses InputNumberSafeManager.isProcessForeground.
 */
package com.evledex.thinkmail.ui.lockpattern.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.ui.lockpattern.GestureVerifyActivity;
import com.evledex.thinkmail.ui.lockpattern.LockPatternUtils;
import com.evledex.thinkmail.ui.lockpattern.interfaces.ISafeProtect;

import java.lang.reflect.Field;
import java.util.List;

public class LockPatternManager implements ISafeProtect {
    /**
     * A different file from the number lock's, so the two managers never share flags.
     */
    private String SPNAME = "SPNAME";
    private String ISFOREGROUND_KEY = "ISFOREGROUND_KEY";//应用是否在前台运行标志
    private boolean isForeGround = true;
    private String EXIT = "exit";//应用是否显示退出
    /**
     * Held only in this instance's memory and not saved to preferences.
     */
    private boolean isVerify = true;//是否需要验证

	@Override
    public void onStart(Activity activity) {
        // Example: after Home, onStop saved false; this reads false, and with a pattern stored and
        // isVerify true, verify runs.
        isForeGround = getBooleanInfof(activity, ISFOREGROUND_KEY);
        if (!isForeGround) {
            // An empty pattern string means no gesture lock is set, so verification is skipped.
            if (!getLockPattern().equals("") && isVerify()) {
                verify(activity);
            }
            // Set back to true so later moves between the app's own activities do not open the
            // lock again.
            saveBoolean(activity, ISFOREGROUND_KEY, true);
        } else {
            // With the flag still true, only a stored exit flag forces the check.
            if (getExit(activity)) {
                if (!getLockPattern().equals("") && isVerify()) {
                    verify(activity);
                }
                saveBoolean(activity, ISFOREGROUND_KEY, true);
            }
        }
    }

    @Override
    public void onResume(Activity mActivity) {

    }

    @Override
    public void onStop(Activity activity) {
        // Example: switching between the app's own activities keeps the process in front, so
        // nothing is written unless the exit flag is set.
        isForeGround = isRunningForeground(activity);
        if (!isForeGround) {
            saveBoolean(activity, ISFOREGROUND_KEY, isForeGround);
        } else {
            if (getExit(activity)) {
                saveBoolean(activity, ISFOREGROUND_KEY, isForeGround);
            }
        }
    }

    @Override
    public void onDestroy(Activity mActivity) {
    }

    @Override
    public void onScreenOn(Activity mActivity) {

    }

    @Override
    public void onScreenOff(Activity mActivity) {
        // Turning the screen off requests the gesture screen straight away, when a pattern is
        // stored and verification is on.
        if (!getLockPattern().equals("") && isVerify()) {
            // This skips the foreground test in verify; only the IS_SHOW and top-package guards
            // still apply.
            toGestureVerifyActivity(mActivity);
        }
    }


    @Override
    public void saveExit(Activity activity, boolean exit) {
        // Stored in preferences, so it lasts beyond this instance.
        saveBoolean(activity, EXIT, exit);
    }

    @Override
    public void setVerify(Activity mActivity, boolean isVerify) {
        // Changes only this instance.
        this.isVerify = isVerify;
    }

    @Override
    public void skip(Activity activity, Class<?> clazz, Bundle bundle, boolean isCloseSelf) {
        Intent intent = new Intent(activity, clazz);
        // The bundle's extras are copied onto the intent; when isCloseSelf is true, the caller
        // finishes after the start.
        intent.putExtras(bundle);
        activity.startActivity(intent);
        if (isCloseSelf) {
            activity.finish();
        }
    }

    @Override
    public String getLockPattern() {
        // The pattern is read through the application held by ThinkMailSDKManager.instance, so no
        // activity context is needed; the key is "user_key".
        return LockPatternUtils.getInstance(
                ThinkMailSDKManager.instance.getApplication())
                .getLockPaternString("user_key");

    }

    public boolean isVerify() {
        return isVerify;
    }

    @Override
    public void saveBoolean(Context context, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the next onStart sees the value even after the process
        // is killed.
        sp.edit().putBoolean(key, value).commit();
    }

    @Override
    public void setForeGroundStatus(Context context, Boolean value) {
        // Saving true with the exit flag false makes the next onStart skip verification.
        saveBoolean(context, ISFOREGROUND_KEY, value);
    }

    public Boolean getBooleanInfof(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        // Absent keys read false.
        return sp.getBoolean(key, false);
    }

    public void verify(Activity activity) {
        // If the app is not in front, no gesture screen is opened.
        boolean isTopRunning = isRunningForeground(activity.getApplicationContext());
        if (isTopRunning) {
            // 弹出解锁页面
            toGestureVerifyActivity(activity);
        }
    }

    public boolean getExit(Activity activity) {
        return getBooleanInfof(activity, EXIT);
    }

    public void toGestureVerifyActivity(Activity activity) {
        // IS_SHOW stops duplicate gesture screens, and the package test keeps it from opening
        // while another app's process is reported on top.
        if (!GestureVerifyActivity.IS_SHOW
                && activity.getPackageName().equals(getCurrentPkgName(activity))) {
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), GestureVerifyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // GESTURE_MODE_VERIFY is passed as the "mode" extra.
            intent.putExtra("mode", GestureVerifyActivity.GESTURE_MODE_VERIFY);
            activity.startActivity(intent);
            // Nothing in this class clears it, so further requests are ignored until it is reset
            // elsewhere.
            GestureVerifyActivity.IS_SHOW = true;
        }
    }

    /**
     * 获取栈顶应用包名
     */
    public static String getCurrentPkgName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String pkgName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // android 5.1及以上通过进程状态判断前台应用
            Field field = null;
            int START_TASK_TO_FRONT = 2;
            try {
                // processState is read through reflection because it is not a public field.
                field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo currentInfo = null;
            // The first foreground-importance process whose processState equals the local constant
            // supplies its processName as the package.
            for (ActivityManager.RunningAppProcessInfo app : appList) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Integer state = null;
                    try {
                        state = field.getInt(app);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null state skips the entry; if none match, null comes back and the package
                    // test in toGestureVerifyActivity fails.
                    if (state != null && state == START_TASK_TO_FRONT) {
                        currentInfo = app;
                        break;
                    }
                }
            }
            if (currentInfo != null) {
                pkgName = currentInfo.processName;
            }
        } else {
            // Before 5.1, the base activity of the top task gives the package.
            ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
            pkgName = runningTaskInfo.baseActivity.getPackageName();
        }
        return pkgName;
    }

    public boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Reuses the number lock's check on this process's importance.
            return InputNumberSafeManager.isProcessForeground(am);
        }
        // Before 5.0, the top activity's package is compared with this app's; an empty name counts
        // as not in front.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }
}
