/*
 * Picks a protection handler for one activity and passes its lifecycle and screen events on to it.
 * Every forwarding call first runs reCheck, which re-reads stored settings. A pattern saved under
 * "user_key" selects LockPatternManager; otherwise a stored number password selects
 * InputNumberSafeManager. The constructor adds the activity to a shared static list and starts a
 * ScreenObserver whose on and off callbacks reach the handler. onDestroy stops that observer and
 * takes the activity off the list.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.ui.lockpattern.interfaces.ISafeProtect;
import com.evledex.thinkmail.ui.lockpattern.manager.InputNumberSafeManager;
import com.evledex.thinkmail.ui.lockpattern.manager.LockPatternManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 与页面样式无关的锁屏功能类
 * 
 */
public class LockPatternCommonUtils {

    /**
     * Shared by every instance in the process: each constructor adds its activity, and onDestroy
     * removes it.
     */
    public static List<Activity> runingActivities = new ArrayList<Activity>();
    /**
     * Null until reCheck finds a stored pattern or number password. reCheck only replaces it, and
     * only releaseData sets it back to null.
     */
    private ISafeProtect safeProtectManager = null;
    private Activity activity;
    private ScreenObserver mScreenObserver;

    /**
     * Activity回收
     *
     * @param activity Activity对象
     */
    public static void removeActivity(Activity activity) {
        runingActivities.remove(activity);
    }

    /**
     * Activity添加
     *
     * @param activity Activity对象
     */
    public static void addActivity(Activity activity) {
        runingActivities.add(activity);
    }

    public LockPatternCommonUtils(Activity activity) {
        this.activity = activity;
        init();
    }

    public void init() {
        // 将当前的Activity添加到Activity栈中,进行统一管理
        addActivity(activity);
        reCheck();
        
        // Each screen change runs reCheck again before the handler is told whether the screen
        // turned on or off.
        mScreenObserver = new ScreenObserver(activity);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener(){
			@Override
			public void onScreenStateChange(boolean isScreenOn) {
				if (isScreenOn) {
					doSomethingOnScreenOn();
				}else {
					doSomethingOnScreenOff();
				}
			}});
    }

    public void releaseData() {
        if (safeProtectManager != null) {
            safeProtectManager = null;
        }
    }

    private void reCheck() {
        // 检查是否是图案保护
        String psw = LockPatternUtils.getInstance(ThinkMailSDKManager.instance.getApplication()).getLockPaternString("user_key");
        // A stored pattern takes precedence: the number password is read only when the pattern
        // string is empty.
        if (!TextUtils.isEmpty(psw)) {
            safeProtectManager = new LockPatternManager();
            LogUtil.d("LockPatternCommonUtils", "LockPatternManager is created");
            return;
        }else {
        	// 检查是否是数字保护
            String nmPsw = NumberPatternUtils.getInstance(activity).getNumberPsw();
            // With neither stored, the field keeps whatever handler an earlier call set.
            if (!TextUtils.isEmpty(nmPsw)) {
            	safeProtectManager = new InputNumberSafeManager();
                LogUtil.d("LockPatternCommonUtils", "InputNumberSafeManager is created");
            }
        }
    }


    public void onStart() {
        reCheck();
        // Each forward goes to the handler only when both the handler and the activity are
        // non-null; otherwise the call does nothing.
        if (safeProtectManager != null & activity != null) {
            safeProtectManager.onStart(activity);
        }
    }

    public void onResume() {
        reCheck();
        if (safeProtectManager != null & activity != null) {
            safeProtectManager.onResume(activity);
        }
    }

    public void onStop() {
        reCheck();
        if (safeProtectManager != null & activity != null) {
            safeProtectManager.onStop(activity);
        }
    }

    public void onDestroy() {
        reCheck();
        // Ends the screen listening started in init and drops the activity from the shared list
        // before the handler's own onDestroy.
        mScreenObserver.stopScreenStateUpdate();
        removeActivity(activity);
        if (safeProtectManager != null & activity != null) {
            safeProtectManager.onDestroy(activity);
        }
    }

    public void saveExit(boolean isExit) {
        reCheck();
        if (safeProtectManager != null & activity != null) {
            safeProtectManager.saveExit(activity, isExit);
        }
    }

    public void setVerify(boolean verify){
        reCheck();
        if (safeProtectManager != null & activity != null) {
            safeProtectManager.setVerify(activity, verify);
        }
    }

    /**
     * 点亮屏幕需要处理的事情
     */
    private void doSomethingOnScreenOn() {
        reCheck();
        if (safeProtectManager != null & activity != null) {
            safeProtectManager.onScreenOn(activity);
        }
    }

    /**
     * 黑屏时需要做的事情
     */
    private void doSomethingOnScreenOff() {
        reCheck();
        if (safeProtectManager != null & activity != null) {
            safeProtectManager.onScreenOff(activity);
        }
    }

    public String getLockPattern() {
        reCheck();
        if (safeProtectManager != null) {
            return safeProtectManager.getLockPattern();
        }
        // Reached when neither protection is stored and no earlier call had set a handler.
        return null;
    }

    public void skip(Class<?> cls, Bundle bundle, boolean isclose) {
        reCheck();
        if (safeProtectManager != null & activity != null) {
            safeProtectManager.skip(activity, cls, bundle, isclose);
        }
    }

    public void setForeGroundStatus(Context context, boolean isForeGround){
        // Unlike the other forwards, this skips reCheck and the null checks, so it goes to the
        // handler chosen by the most recent reCheck.
        safeProtectManager.setForeGroundStatus(context, isForeGround);
    }
}
