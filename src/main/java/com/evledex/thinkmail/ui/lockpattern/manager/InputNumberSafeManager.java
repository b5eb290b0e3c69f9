/*
 * Shows a number-code unlock screen when the app comes back to the front. onStop saves to shared
 * preferences whether the process is still in the foreground. The next onStart reads that flag, or
 * the exit flag, and calls verify when a number password is stored and verification is on. verify
 * and toGestureVerifyActivity then launch InputNumberLockActivity, and the foreground flag is set
 * back to true. Both flags live in the preference file named by SPNAME, so every activity and
 * instance sees them, while isVerify is held in memory per instance.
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

import com.evledex.thinkmail.ui.lockpattern.InputNumberLockActivity;
import com.evledex.thinkmail.ui.lockpattern.NumberPatternUtils;
import com.evledex.thinkmail.ui.lockpattern.interfaces.ISafeProtect;

import java.lang.reflect.Field;
import java.util.List;

public class InputNumberSafeManager implements ISafeProtect {
    /**
     * Preference file name; it differs from LockPatternManager's, so the two locks keep separate
     * flags.
     */
    private String SPNAME = "SPNAME_NUMBER_LOCK";
    /**
     * Key for the flag saved at onStop; an absent key reads false, so an onStart with nothing
     * saved yet is treated as a return from the background.
     */
    private String ISFOREGROUND_KEY = "ISFOREGROUND_KEY_NUMBER_LOCK";//应用是否在前台运行标志
    private boolean isForeGround = true;
    /**
     * Key for the exit flag; when true, onStart checks the lock even if the app stayed in front,
     * and onStop saves the flag even while in front.
     */
    private String EXIT = "exit_NUMBER_LOCK";//应用是否显示退出
    /**
     * Held only in this instance's memory and not persisted; it starts as true.
     */
    private boolean isVerify = true;//是否需要验证

    @Override
    public void onStart(Activity activity) {
        // Example: Home pressed, so onStop saved false; the next onStart reads false and verifies
        // if a password exists.
        isForeGround = getBooleanInfof(activity, ISFOREGROUND_KEY);
        if (!isForeGround) {
            if (!TextUtils.isEmpty(NumberPatternUtils.getInstance(activity).getNumberPsw()) && isVerify()) {
                verify(activity);
            }
            // Reset to true so later moves between the app's own activities do not lock again.
            saveBoolean(activity, ISFOREGROUND_KEY, true);
        } else {
            if (getExit(activity)) {
                if (!TextUtils.isEmpty(NumberPatternUtils.getInstance(activity).getNumberPsw()) && isVerify()) {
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
        // Moving between the app's own activities leaves this true, so nothing is written unless
        // the exit flag is set.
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
        // Screen-off goes straight to the lock screen, with no password or isVerify check; only
        // the IS_SHOW and top-package guards apply.
        toGestureVerifyActivity(mActivity);
    }

    @Override
    public void saveExit(Activity activity, boolean exit) {
        // Stored in preferences, so it outlives this instance and process restarts.
        saveBoolean(activity, EXIT, exit);
    }

    @Override
    public void setVerify(Activity mActivity, boolean isVerify) {
        this.isVerify = isVerify;
    }

    @Override
    public void skip(Activity activity, Class<?> clazz, Bundle bundle, boolean isCloseSelf) {
        // The bundle's extras are copied onto the intent; when isCloseSelf is true, the caller is
        // finished after the start.
        Intent intent = new Intent(activity, clazz);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        if (isCloseSelf) {
            activity.finish();
        }
    }

    @Override
    public String getLockPattern() {
        // Returns null; onStart here reads the number password from NumberPatternUtils instead.
        return null;
    }

    public void verify(Activity activity) {
        // Checked with the application context; if the app is not in front, no lock screen is
        // shown.
        boolean isTopRunning = isRunningForeground(activity.getApplicationContext());
        if (isTopRunning) {
            // 弹出解锁页面
            toGestureVerifyActivity(activity);
        }
    }

    public void toGestureVerifyActivity(Activity activity) {
        // IS_SHOW stops a second lock screen from stacking, and the package test keeps the lock
        // from opening while another app's process is reported on top.
        if (!InputNumberLockActivity.IS_SHOW
                && activity.getPackageName().equals(getCurrentPkgName(activity))) {
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), InputNumberLockActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // Set right after the start; nothing in this class clears it, so later requests are
            // ignored until it is reset elsewhere.
            InputNumberLockActivity.IS_SHOW = true;
        }
    }

    public boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From 5.0 on, the process-importance check is used instead of the task list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return isProcessForeground(am);
        }
        // Before 5.0, the package of the most recent task's top activity is compared with this
        // app's package; an empty name counts as not in front.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * From 5.0 the running-task list only reports this app's own tasks, so this process's
     * importance tells whether the app is in front.
     */
    static boolean isProcessForeground(ActivityManager am) {
        // Example: this pid with IMPORTANCE_FOREGROUND gives true; this pid at lower importance
        // gives false; a null list or no match also gives false.
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        if (appList != null) {
            for (ActivityManager.RunningAppProcessInfo app : appList) {
                if (app.pid == android.os.Process.myPid()) {
                    return app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public Boolean getBooleanInfof(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        // Absent keys read false.
        return sp.getBoolean(key, false);
    }

    public boolean isVerify() {
        return isVerify;
    }

    @Override
    public void saveBoolean(Context context, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is on disk before onStop returns and the next
        // onStart sees it even after the process dies.
        sp.edit().putBoolean(key, value).commit();
    }

    @Override
    public void setForeGroundStatus(Context context, Boolean value) {
        // Lets callers set the flag directly; for example, saving true with the exit flag false
        // makes the next onStart skip verification.
        saveBoolean(context, ISFOREGROUND_KEY, value);
    }

    public boolean getExit(Activity activity) {
        return getBooleanInfof(activity, EXIT);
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
            // The first process that has foreground importance and a processState equal to the
            // local constant is taken, and its processName is used as the package name.
            for (ActivityManager.RunningAppProcessInfo app : appList) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Integer state = null;
                    try {
                        state = field.getInt(app);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null state skips the entry; if nothing matches, null is returned, so the
                    // equals test in toGestureVerifyActivity fails and no lock screen opens.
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
}
