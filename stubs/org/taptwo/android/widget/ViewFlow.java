/*
 * Stand-in for org.taptwo.android.widget.ViewFlow (the ViewFlow library, not served by any
 * registry; own-written): shows one adapter item at a time, full size; a horizontal swipe goes to
 * the next or previous item, a tap is an item click.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

    private final int mTouchSlop;
    private Adapter mAdapter;
    private int mCurrent = INVALID_POSITION;
    private View mCurrentView;

    private float mDownX;
    private float mDownY;
    private boolean mMoved;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            show(mCurrent);
        }

        @Override
        public void onInvalidated() {
            show(mCurrent);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        show(0);
    }

    @Override
    public View getSelectedView() {
        return mCurrentView;
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrent;
    }

    @Override
    public void setSelection(int position) {
        show(position);
    }

    private void show(int position) {
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        removeAllViewsInLayout();
        mCurrentView = null;
        if (count == 0) {
            mCurrent = INVALID_POSITION;
        } else {
            mCurrent = Math.max(0, Math.min(count - 1, position));
            // Builds only the shown item's view, with no convertView; ViewFlow also keeps the
            // views of neighbouring items loaded on each side.
            mCurrentView = mAdapter.getView(mCurrent, null, this);
            LayoutParams params = mCurrentView.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(mCurrentView, 0, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes in any measure mode; ViewFlow throws IllegalStateException unless
        // the width comes in EXACTLY mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mCurrentView != null) {
            mCurrentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mCurrentView != null) {
            mCurrentView.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMoved = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mMoved = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mMoved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                // Any drag past the touch slop switches item at once, with no animation and no
                // regard to speed; ViewFlow scrolls with a Scroller, switching on a fast fling or
                // else snapping to the screen nearest its scroll position.
                if (mMoved && dx < -mTouchSlop) {
                    show(mCurrent + 1);
                } else if (mMoved && dx > mTouchSlop) {
                    show(mCurrent - 1);
                } else if (!mMoved && mCurrentView != null) {
                    performItemClick(mCurrentView, mCurrent, mAdapter.getItemId(mCurrent));
                }
                return true;
            default:
                return true;
        }
    }
}
