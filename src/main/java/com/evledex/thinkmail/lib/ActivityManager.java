/*
 * Keeps one process-wide, lazily created list of open activities so they can all be finished at
 * once: activities join with addActivity, leave with removeActivity, and exit finishes every one
 * still recorded.
 */
package com.evledex.thinkmail.lib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的界面，退出时一并关闭
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final List<Activity> mActivities = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 关闭所有记录的界面
     */
    public synchronized void exit() {
        // Works on a copy and clears the list first, so removeActivity calls made while finishing
        // cannot change the list being looped over.
        List<Activity> activities = new ArrayList<Activity>(mActivities);
        mActivities.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
