/*
 * Turns a fling into a left or right swipe callback when it is long enough, fast enough and mostly
 * horizontal. The thresholds come from the device's ViewConfiguration, so they scale with screen
 * density.
 */
package com.evledex.thinkmail.lib.misc;

import android.content.Context;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 识别左右滑动手势
 */
public class SwipeGestureDetector extends SimpleOnGestureListener {

    public interface OnSwipeGestureListener {
        void onSwipeRightToLeft(final MotionEvent e1, final MotionEvent e2);

        void onSwipeLeftToRight(final MotionEvent e1, final MotionEvent e2);
    }

    private final OnSwipeGestureListener mListener;
    private final int mMinVelocity;
    private final int mMinDistance;

    public SwipeGestureDetector(Context context, OnSwipeGestureListener listener) {
        mListener = listener;
        ViewConfiguration vc = ViewConfiguration.get(context);
        mMinVelocity = vc.getScaledMinimumFlingVelocity();
        // The distance threshold is four times the touch slop: with a slop of 8 pixels, a swipe
        // must move at least 32 pixels horizontally.
        mMinDistance = vc.getScaledTouchSlop() * 4;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returning false leaves the fling unconsumed, as does every rejected case below.
        if (mListener == null || e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // This check also rejects steep flings, since dx must be at least twice dy. A fling with
        // dx = -100 and dy = 30 passes and is reported right-to-left, while the same fling with dy
        // = 60 fails.
        if (Math.abs(dx) < mMinDistance || Math.abs(dx) < Math.abs(dy) * 2 || Math.abs(velocityX) < mMinVelocity) {
            return false;
        }
        if (dx < 0) {
            mListener.onSwipeRightToLeft(e1, e2);
        } else {
            mListener.onSwipeLeftToRight(e1, e2);
        }
        return true;
    }
}
