/*
 * Stand-in for the SwipeListView library's SwipeListView, moved by the app into
 * com.jeremyfeinstein.slidingmenu.lib (not served by any registry; own-written): a ListView
 * whose rows can be swiped aside to show the buttons behind them. A row holds its front view
 * under the id named "swipelist_frontview" and, optionally, its buttons under
 * "swipelist_backview" (else every other child of the row is the back); the clickable views of
 * the back are its items, numbered in layout order.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SwipeListView extends ListView {

    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    public static final int SWIPE_ACTION_REVEAL = 0;
    public static final int SWIPE_ACTION_DISMISS = 1;
    public static final int SWIPE_ACTION_CHOICE = 2;
    public static final int SWIPE_ACTION_NONE = 3;

    private final SwipeListViewTouchListener mTouchListener;
    private SwipeListViewListener mSwipeListViewListener;
    private ListAdapter mObservedAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            listChanged();
        }

        @Override
        public void onInvalidated() {
            listChanged();
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String pkg = context.getPackageName();
        // Only these fixed id names are used and the swipe attributes in attrs are never read,
        // unlike the SwipeListView library, which reads the front and back view ids and the swipe
        // settings from XML attributes first; a missing id leaves 0 here, where the library
        // throws.
        int frontId = getResources().getIdentifier("swipelist_frontview", "id", pkg);
        int backId = getResources().getIdentifier("swipelist_backview", "id", pkg);
        mTouchListener = new SwipeListViewTouchListener(this, frontId, backId);
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        mSwipeListViewListener = listener;
    }

    SwipeListViewListener getSwipeListViewListener() {
        return mSwipeListViewListener;
    }

    public SwipeListViewTouchListener getSwipeListViewTouchListener() {
        return mTouchListener;
    }

    /** One of the SWIPE_MODE_ constants. */
    public void setSwipeMode(int swipeMode) {
        mTouchListener.setSwipeMode(swipeMode);
    }

    /** One of the SWIPE_ACTION_ constants. */
    public void setSwipeActionLeft(int swipeActionLeft) {
        mTouchListener.setSwipeActionLeft(swipeActionLeft);
    }

    public void setSwipeActionRight(int swipeActionRight) {
        mTouchListener.setSwipeActionRight(swipeActionRight);
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        mTouchListener.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
    }

    /** How much of the front view stays visible when a row is open to the left, in pixels. */
    public void setOffsetLeft(float offsetLeft) {
        mTouchListener.setLeftOffset(offsetLeft);
    }

    /** How much of the front view stays visible when a row is open to the right, in pixels. */
    public void setOffsetRight(float offsetRight) {
        mTouchListener.setRightOffset(offsetRight);
    }

    /** Dismisses the checked rows: the listener's onDismiss gets their positions. */
    public void dismissSelected() {
        SparseBooleanArray checked = getCheckedItemPositions();
        List<Integer> positions = new ArrayList<Integer>();
        if (checked != null) {
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    positions.add(checked.keyAt(i));
                }
            }
        }
        clearChoices();
        // The checked rows are dismissed at once, unlike the library, which animates them away
        // before it reports them.
        mTouchListener.dismiss(positions);
    }

    /** The id of back item number index of the row whose back was last clicked. */
    public int getSwipeItemViewId(int index) {
        View item = mTouchListener.getClickedBackItem(index);
        return item != null ? item.getId() : View.NO_ID;
    }

    /** The tag of back item number index of the row whose back was last clicked. */
    public Object getSwipeItemViewTag(int index) {
        View item = mTouchListener.getClickedBackItem(index);
        return item != null ? item.getTag() : null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mObserver);
        }
        super.setAdapter(adapter);
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mTouchListener.resetItems();
    }

    private void listChanged() {
        mTouchListener.resetItems();
        if (mSwipeListViewListener != null) {
            mSwipeListViewListener.onListChanged();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        mTouchListener.bindRows();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchListener.onTouch(this, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchListener.onTouch(this, ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Ends the list's own handling of the current gesture (scroll, press) once a swipe starts. */
    void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
