/*
 * Hands the down event to the children instead of intercepting it, so taps and presses reach them,
 * while still letting ScrollView record where the gesture started. Later events go through
 * ScrollView's normal interception, which takes over once the gesture becomes a drag.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that lets touches reach its children (web views, buttons) while it is not
 * dragging: it only takes the gesture over once the finger moves past the touch slop.
 */
public abstract class NonLockingScrollView extends ScrollView {

    public NonLockingScrollView(Context context) {
        super(context);
    }

    public NonLockingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonLockingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Let the down event reach the children; ScrollView still tracks it.
            super.onInterceptTouchEvent(ev);
            return false;
        }
        // Move events arrive with the down already recorded, so ScrollView can measure the drag
        // distance from it.
        return super.onInterceptTouchEvent(ev);
    }
}
