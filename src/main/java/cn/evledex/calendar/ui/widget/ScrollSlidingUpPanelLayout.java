/*
 * Decides for each touch event whether the sliding panel takes a gesture from its children. A down
 * event records the start point and goes to the parent class. On each move, if the panel is
 * expanded and the drag is mostly vertical and past mScrollTouchSlop, an upward drag is left to
 * the children. A downward drag is left to them only after setRequestScroll(true). Every other
 * case uses the parent class's own rule.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.evledex.library.util.EvtLog;

/**
 * 不管是上滑还是下滑，都会被SlidingUpPanelLayout拦截：
 * 通过事件拦截处理向上或向下滑动
 */

public class ScrollSlidingUpPanelLayout extends cn.evledex.calendar.ui.widget.SlidingUpPanelLayout {

    private static final String TAG = "ScrollSlidingUpPanelLayout";

    /**
     * Start point of the current gesture, set on ACTION_DOWN and compared with every later move.
     */
    private float mDownX;
    private float mDownY;

    /**
     * true表示向下滑动ScrollView
     * false表示收起MonthView
     */
    private boolean mRequestScroll = false;

    public ScrollSlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public ScrollSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ScrollSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted;
        float curX = ev.getX();
        float curY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = curX;
                mDownY = curY;
                intercepted = super.onInterceptTouchEvent(ev);
                break;

            case MotionEvent.ACTION_MOVE:

                int xDiff = (int) Math.abs(curX - mDownX);
                int yDiff = (int) Math.abs(curY - mDownY);

                // Example: start (100, 300), move to (110, 250) gives xDiff 10 and yDiff 50, so
                // with a smaller slop this is an upward vertical drag.
                boolean isMatchMoveCondition = isExpanded()
                        && yDiff > mScrollTouchSlop
                        && yDiff > xDiff;

                // 向上滑动
                if (isMatchMoveCondition && curY < mDownY) {
                    intercepted = false;
                    EvtLog.d(TAG, "上滑 拦截事件...");
                }
                // 向下滑动
                else if (isMatchMoveCondition && curY > mDownY && mRequestScroll) {
                    intercepted = false;
                    EvtLog.d(TAG, "下滑 拦截事件...");
                }
                else {
                    intercepted = super.onInterceptTouchEvent(ev);
                }
                break;

            default:
                intercepted = super.onInterceptTouchEvent(ev);
                break;
        }
        return intercepted;
    }

    /**
     * Set by the caller; while it is false, downward drags on an expanded panel use the parent
     * class's rule.
     */
    public void setRequestScroll(boolean requestScroll) {
        this.mRequestScroll = requestScroll;
    }
}
