/*
 * Shows a full-screen gesture lock that can't be left by back key or swipe. In verify mode it
 * checks the drawn pattern against the one stored under user_key. A match broadcasts an unlock
 * action, calls saveExit(false) and closes. A mismatch marks the pattern wrong, clears it after a
 * second and shows an error toast. The static IS_SHOW flag is true from onCreate until onDestroy,
 * and the screen closes itself in onStart when no pattern is stored.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.List;

public class GestureVerifyActivity extends ThinkMailBaseActivity implements View.OnClickListener{
    private LockPatternView lockPatternView;
    
    private TextView tv_tip_gesture;
    
    private String user_key = "user_key";
    private String temp_user_key = "temp_user_key";
    int verify_count = 0;
    boolean isFirstSet = true;
    public static final String INTENT_MODE = "mode";
    /**
     * Read from the INTENT_MODE extra with -1 as default. Only GESTURE_MODE_VERIFY makes a drawn
     * pattern do anything.
     */
    int MODE;
    public static final int GESTURE_MODE_SET = 1;
    public static final int GESTURE_MODE_VERIFY = 3;
    public static boolean IS_SHOW = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // IS_SHOW is raised before super.onCreate, so it is already true while the base class sets
        // up.
        IS_SHOW = true;
        super.onCreate(savedInstanceState);
        MODE = getIntent().getIntExtra(INTENT_MODE, -1);
        setContentView(R.layout.lock_pattern_gesture_verify);
        lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
        tv_tip_gesture = (TextView) findViewById(R.id.tv_tip_gesture);
        tv_tip_gesture.setOnClickListener(this);
        commonUtils.setVerify(false);
        // Swipe-back is turned off so the lock can't be swiped away. onKeyDown likewise swallows
        // back.
        mSwipeBackLayout.setEnableGesture(false);
        setListener();
    }
    
    @Override
    protected void onStart() {
        // Closes when getLockPattern() returns an empty string.
        if (commonUtils.getLockPattern().equals("")) {
            this.finish();
        }
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void setListener() {
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (MODE == GESTURE_MODE_VERIFY) {
                    LockPatternUtils utils = LockPatternUtils.getInstance(ThinkMailSDKManager.instance.getApplication());
                    // Result 1 unlocks and 0 shows the error. Any other result leaves the pattern
                    // as drawn with no feedback.
                    int presult = utils.checkPattern(pattern, user_key);
                    if (presult == 1) {
                        Intent intent = new Intent();
                        intent.setAction("com.GestureVerifyActivity.SENDBROADCAST");
                        sendBroadcast(intent);
                        commonUtils.saveExit(false);
                        finish();
                    } else if (presult == 0) {
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        postClearPatternRunnable();
                        UICommon.showShortToast(TipType.error, R.string.pw_wrong_lock_pattern, 0);
                    }
                }
            }
            @Override
            public void onPatternCleared() {
            }
            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }
        });
    }
    
    private void postClearPatternRunnable() {
        // Removing the pending clear first means repeated wrong attempts keep a single clear, due
        // 1000 ms after the latest one.
        lockPatternView.removeCallbacks(mClearPatternRunnable);
        lockPatternView.postDelayed(mClearPatternRunnable, 1000);
    }
    
    private Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };
    
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        IS_SHOW = false;
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tip_gesture:
                Bundle bundle = new Bundle();
                // comefrom tells ResetLockPatternActivity that the request came from the gesture
                // lock.
                bundle.putInt("comefrom", ResetLockPatternActivity.COMEFROM_LOCK);
                commonUtils.skip(ResetLockPatternActivity.class, bundle, false);
                break;
        }
    }
}
