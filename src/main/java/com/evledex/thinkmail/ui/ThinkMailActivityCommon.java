/*
 * Keeps at most one gesture detector per activity and feeds it each touch event before the
 * activity handles it. The activity calls setupGestureDetector with a swipe listener, then calls
 * preDispatchTouchEvent from its dispatchTouchEvent. Until setup has run, events pass through
 * untouched.
 */
package com.evledex.thinkmail.ui;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evledex.thinkmail.lib.misc.SwipeGestureDetector;
import com.evledex.thinkmail.lib.misc.SwipeGestureDetector.OnSwipeGestureListener;

/**
 * Work shared by the app's activities: touch events go through the swipe gesture detector that a
 * screen sets up, before the screen handles them.
 */
public class ThinkMailActivityCommon {

    /**
     * What an activity using this helper offers its screens.
     */
    public interface K9ActivityMagic {
        void setupGestureDetector(OnSwipeGestureListener listener);
    }

    private final Activity mActivity;
    /**
     * Null until setupGestureDetector runs; a later call replaces both the detector and its
     * listener.
     */
    private GestureDetector mGestureDetector;

    public static ThinkMailActivityCommon newInstance(Activity activity) {
        return new ThinkMailActivityCommon(activity);
    }

    private ThinkMailActivityCommon(Activity activity) {
        mActivity = activity;
    }

    /**
     * Called from dispatchTouchEvent before the activity handles the event.
     */
    public void preDispatchTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
    }

    public void setupGestureDetector(OnSwipeGestureListener listener) {
        // The platform GestureDetector turns raw events into gesture callbacks on the
        // SwipeGestureDetector, which was handed the listener.
        mGestureDetector = new GestureDetector(mActivity, new SwipeGestureDetector(mActivity, listener));
    }
}
