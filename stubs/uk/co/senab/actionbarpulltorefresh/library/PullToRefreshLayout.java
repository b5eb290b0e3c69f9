/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout
 * (ActionBar-PullToRefresh, not served by any registry; own-written): a FrameLayout in which
 * pulling a pullable child down from its top, past half the layout's height, starts a refresh.
 * A header view at the top shows while pulling and refreshing; the HeaderTransformer fills it.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    /** Part of the layout's height to pull before a release refreshes. */
    private static final float REFRESH_DISTANCE = 0.5f;

    /** Height of the header view, in dp. */
    private static final int HEADER_HEIGHT_DP = 48;

    private final int mTouchSlop;
    private HeaderTransformer mTransformer;
    private OnRefreshListener mListener;
    private int[] mPullableIds;
    private FrameLayout mHeaderView;

    private View mPulledView;
    private float mDownY;
    private boolean mPulling;
    private boolean mReadyToRefresh;
    private boolean mRefreshing;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setup(Activity activity, Options options, int[] pullableIds, OnRefreshListener listener) {
        // Without a transformer an empty one is used and the header stays blank, unlike the
        // library, which uses its DefaultHeaderTransformer.
        mTransformer = options.headerTransformer != null ? options.headerTransformer
                : new HeaderTransformer() {
                };
        mPullableIds = pullableIds;
        mListener = listener;
        if (mHeaderView == null) {
            mHeaderView = new FrameLayout(getContext());
            int height = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);
            // The header is a top child of this layout; the library shows it over the Activity's
            // action bar instead.
            addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));
            mHeaderView.setVisibility(View.GONE);
        }
        mTransformer.onViewCreated(activity, mHeaderView);
        mTransformer.onReset();
    }

    /** Ends the refresh that a pull started. */
    public void setRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            hideHeader();
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled && mPulling) {
            mPulling = false;
            hideHeader();
        }
    }

    private void hideHeader() {
        if (mTransformer != null) {
            mTransformer.hideHeaderView();
            mTransformer.onReset();
        }
        if (mHeaderView != null) {
            mHeaderView.setVisibility(View.GONE);
        }
    }

    private View pullableViewAt(float x, float y) {
        if (mPullableIds == null) {
            return null;
        }
        Rect hit = new Rect();
        for (int id : mPullableIds) {
            View view = findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(hit)) {
                int[] origin = new int[2];
                getLocationOnScreen(origin);
                if (hit.contains((int) x + origin[0], (int) y + origin[1])) {
                    return view;
                }
            }
        }
        return null;
    }

    private boolean canPull() {
        return isEnabled() && !mRefreshing && mListener != null && mTransformer != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulledView = pullableViewAt(ev.getX(), ev.getY());
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && mPulledView != null && ev.getY() - mDownY > mTouchSlop
                        && !mPulledView.canScrollVertically(-1)) {
                    startPull();
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    private void startPull() {
        mPulling = true;
        mReadyToRefresh = false;
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderView.bringToFront();
        mTransformer.showHeaderView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return onInterceptTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && canPull()
                    && mPulledView != null;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float pulled = (ev.getY() - mDownY) / Math.max(1f, getHeight() * REFRESH_DISTANCE);
                pulled = Math.max(0f, Math.min(1f, pulled));
                mTransformer.onPulled(pulled);
                if (pulled >= 1f && !mReadyToRefresh) {
                    mReadyToRefresh = true;
                    mTransformer.onReleaseToRefresh();
                } else if (pulled < 1f) {
                    mReadyToRefresh = false;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                if (mReadyToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    mRefreshing = true;
                    mTransformer.onRefreshStarted();
                    mListener.onRefreshStarted(mPulledView);
                } else {
                    hideHeader();
                }
                return true;
            default:
                return true;
        }
    }
}
