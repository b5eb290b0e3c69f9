/*
 * Stand-in for me.imid.swipebacklayout.lib.views.SwipeBackLayout (the SwipeBackLayout library,
 * not served by any registry; own-written): wraps an activity's window content; dragging it
 * from the tracked edge past the threshold finishes the activity.
 */
package me.imid.swipebacklayout.lib.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

    /** The left edge, the only one this stand-in tracks. */
    public static final int EDGE_LEFT = 1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    /** Width of the edge that starts a drag, in dp. */
    private static final int EDGE_SIZE_DP = 20;

    /** Part of the width past which a released drag finishes the activity. */
    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        /** state is one of STATE_IDLE, STATE_DRAGGING, STATE_SETTLING. */
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
    private final int mTouchSlop;
    private Activity mActivity;
    private View mContentView;
    private boolean mEnable = true;
    private int mTrackingEdges = EDGE_LEFT;

    private float mDownX;
    private boolean mEdgeTouched;
    private boolean mDragging;
    private boolean mOverThreshold;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Moves the window's content into this layout. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild == null || decorChild == this) {
            return;
        }
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    /** Drags start at the left edge when edgeFlags holds EDGE_LEFT. */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        mTrackingEdges = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    private boolean onTrackedEdge(float x) {
        float edge = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
        return (mTrackingEdges & EDGE_LEFT) != 0 && x <= edge;
    }

    /** How far the content is dragged to the right, as a part of the width. */
    private float percent(MotionEvent ev) {
        float width = getWidth();
        return width <= 0 ? 0 : Math.max(0, Math.min(1, (ev.getX() - mDownX) / width));
    }

    private void moveContent(float percent) {
        if (mContentView != null) {
            // Only shifts the content: no edge shadow or dimming scrim is drawn, while the library
            // draws both as the content moves.
            mContentView.setTranslationX(percent * getWidth());
        }
    }

    private void stateChanged(int state, float percent) {
        for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
            listener.onScrollStateChange(state, percent);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mEdgeTouched = onTrackedEdge(mDownX);
                mDragging = false;
                mOverThreshold = false;
                if (mEdgeTouched) {
                    for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
                        listener.onEdgeTouch(EDGE_LEFT);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEdgeTouched && !mDragging && percent(ev) * Math.max(getWidth(), 1) > mTouchSlop) {
                    mDragging = true;
                    stateChanged(STATE_DRAGGING, percent(ev));
                    return true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mEdgeTouched;
            case MotionEvent.ACTION_MOVE:
                if (mEdgeTouched && !mDragging) {
                    mDragging = true;
                    stateChanged(STATE_DRAGGING, percent(ev));
                }
                if (mDragging) {
                    float p = percent(ev);
                    moveContent(p);
                    if (!mOverThreshold && p >= SCROLL_THRESHOLD) {
                        mOverThreshold = true;
                        for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
                            listener.onScrollOverThreshold();
                        }
                    }
                }
                return mEdgeTouched;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    float p = ev.getActionMasked() == MotionEvent.ACTION_UP ? percent(ev) : 0;
                    // Only the released position decides; the library also finishes on a rightward
                    // fling that stops short of the threshold.
                    boolean finish = p >= SCROLL_THRESHOLD;
                    stateChanged(STATE_SETTLING, p);
                    // The content jumps to its end place at once and IDLE follows SETTLING
                    // straight away; the library animates the settle and finishes the activity
                    // once the content reaches the edge.
                    moveContent(finish ? 1 : 0);
                    stateChanged(STATE_IDLE, finish ? 1 : 0);
                    if (finish && mActivity != null && !mActivity.isFinishing()) {
                        mActivity.finish();
                        mActivity.overridePendingTransition(0, 0);
                    }
                }
                mDragging = false;
                mEdgeTouched = false;
                return true;
            default:
                return mEdgeTouched;
        }
    }
}
