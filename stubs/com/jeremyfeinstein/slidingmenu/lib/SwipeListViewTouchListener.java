/*
 * Stand-in for the SwipeListView library's SwipeListViewTouchListener, moved by the app into
 * com.jeremyfeinstein.slidingmenu.lib (not served by any registry; own-written): tracks the
 * swipes on the rows of a SwipeListView and which rows are open (in SlidPara's lists, where the
 * app reads them). Rows move at once, without animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Nothing here calls onFirstListItem or onLastListItem, unlike the SwipeListView library, whose
 * scroll listener calls them when the list reaches its first or last row.
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {

    private final SwipeListView mList;
    private final int mFrontId;
    private final int mBackId;
    private final int mTouchSlop;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mSwipeMode = SwipeListView.SWIPE_MODE_BOTH;
    private int mSwipeActionLeft = SwipeListView.SWIPE_ACTION_REVEAL;
    private int mSwipeActionRight = SwipeListView.SWIPE_ACTION_REVEAL;
    private boolean mOpenOnLongPress = true;
    private float mLeftOffset;
    private float mRightOffset;
    private boolean mCanNotSwipe;

    private int mDownPosition = AdapterView.INVALID_POSITION;
    private View mDownFront;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mTracking;
    private boolean mSwiping;
    private boolean mSwipingRight;

    private List<View> mClickedBackItems = Collections.emptyList();

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            if (mTracking && !mSwiping && mDownPosition != AdapterView.INVALID_POSITION) {
                mTracking = false;
                openAnimate(mDownPosition);
            }
        }
    };

    public SwipeListViewTouchListener(SwipeListView list, int frontId, int backId) {
        mList = list;
        mFrontId = frontId;
        mBackId = backId;
        mTouchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    void setSwipeMode(int swipeMode) {
        mSwipeMode = swipeMode;
    }

    void setSwipeActionLeft(int action) {
        mSwipeActionLeft = action;
    }

    void setSwipeActionRight(int action) {
        mSwipeActionRight = action;
    }

    void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        mOpenOnLongPress = openOnLongPress;
    }

    void setLeftOffset(float offset) {
        mLeftOffset = offset;
    }

    void setRightOffset(float offset) {
        mRightOffset = offset;
    }

    /** While true, rows cannot be swiped. */
    public void setIsCanNotSwpe(boolean canNotSwipe) {
        mCanNotSwipe = canNotSwipe;
    }

    /** Every row closed, for as many rows as the adapter has now. */
    public void resetItems() {
        ListAdapter adapter = mList.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        SlidPara.opened.clear();
        SlidPara.openedRight.clear();
        for (int i = 0; i < count; i++) {
            SlidPara.opened.add(false);
            SlidPara.openedRight.add(false);
        }
        bindRows();
    }

    public void closeOpenedItems() {
        closeOpenedItemsExcept(AdapterView.INVALID_POSITION);
    }

    public void closeOpenedItemsExcept(int position) {
        for (int i = 0; i < SlidPara.opened.size(); i++) {
            if (i != position && isOpened(i)) {
                closeAnimate(i);
            }
        }
    }

    private boolean isOpened(int position) {
        return position >= 0 && position < SlidPara.opened.size()
                && Boolean.TRUE.equals(SlidPara.opened.get(position));
    }

    private boolean isOpenedRight(int position) {
        return position >= 0 && position < SlidPara.openedRight.size()
                && Boolean.TRUE.equals(SlidPara.openedRight.get(position));
    }

    private void setOpened(int position, boolean opened, boolean right) {
        while (SlidPara.opened.size() <= position) {
            SlidPara.opened.add(false);
        }
        while (SlidPara.openedRight.size() <= position) {
            SlidPara.openedRight.add(false);
        }
        SlidPara.opened.set(position, opened);
        SlidPara.openedRight.set(position, right);
    }

    private View rowAt(int position) {
        int index = position - mList.getFirstVisiblePosition();
        return index >= 0 && index < mList.getChildCount() ? mList.getChildAt(index) : null;
    }

    private View frontOf(View row) {
        if (row == null || mFrontId == 0) {
            return null;
        }
        return row.findViewById(mFrontId);
    }

    private View backOf(View row) {
        return row != null && mBackId != 0 ? row.findViewById(mBackId) : null;
    }

    /** The clickable views behind the front view, in layout order. */
    private List<View> backItems(View row) {
        List<View> items = new ArrayList<View>();
        View back = backOf(row);
        if (back != null) {
            collectClickable(back, items);
        } else if (row instanceof ViewGroup) {
            View front = frontOf(row);
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != front && !isAncestor(child, front)) {
                    collectClickable(child, items);
                }
            }
        }
        return items;
    }

    private static boolean isAncestor(View view, View descendant) {
        for (View v = descendant; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    private static void collectClickable(View view, List<View> out) {
        if (view.isClickable()) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectClickable(group.getChildAt(i), out);
            }
        }
    }

    View getClickedBackItem(int index) {
        return index >= 0 && index < mClickedBackItems.size() ? mClickedBackItems.get(index) : null;
    }

    private int openDistance(View row, boolean right) {
        float offset = right ? mRightOffset : mLeftOffset;
        return (int) Math.max(0, row.getWidth() - offset);
    }

    private final View.OnClickListener mFrontClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mList.getPositionForView(v);
            if (position == AdapterView.INVALID_POSITION) {
                return;
            }
            SwipeListViewListener listener = mList.getSwipeListViewListener();
            if (listener != null) {
                listener.onClickFrontView(position);
            } else {
                mList.performItemClick(rowAt(position), position, mList.getItemIdAtPosition(position));
            }
        }
    };

    private final View.OnLongClickListener mFrontLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = mList.getPositionForView(v);
            if (position == AdapterView.INVALID_POSITION) {
                return false;
            }
            if (mOpenOnLongPress) {
                openAnimate(position);
                return true;
            }
            AdapterView.OnItemLongClickListener longClick = mList.getOnItemLongClickListener();
            return longClick != null && longClick.onItemLongClick(mList, rowAt(position), position,
                    mList.getItemIdAtPosition(position));
        }
    };

    private final View.OnClickListener mBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mList.getPositionForView(v);
            View row = rowAt(position);
            if (position == AdapterView.INVALID_POSITION || row == null) {
                return;
            }
            mClickedBackItems = backItems(row);
            SwipeListViewListener listener = mList.getSwipeListViewListener();
            if (listener != null) {
                listener.onClickBackView(position, mClickedBackItems.indexOf(v));
            }
        }
    };

    /** Gives the visible rows their click handling and puts each front view where it belongs. */
    void bindRows() {
        int first = mList.getFirstVisiblePosition();
        for (int i = 0; i < mList.getChildCount(); i++) {
            View row = mList.getChildAt(i);
            View front = frontOf(row);
            if (front == null) {
                continue;
            }
            if (!front.hasOnClickListeners()) {
                front.setOnClickListener(mFrontClick);
                front.setOnLongClickListener(mFrontLongClick);
            }
            for (View item : backItems(row)) {
                if (!item.hasOnClickListeners()) {
                    item.setOnClickListener(mBackClick);
                }
            }
            int position = first + i;
            if (isOpened(position)) {
                boolean right = isOpenedRight(position);
                front.setTranslationX(right ? openDistance(row, true) : -openDistance(row, false));
            } else if (!(mSwiping && position == mDownPosition)) {
                front.setTranslationX(0);
            }
        }
    }

    private int modeFor(int position) {
        SwipeListViewListener listener = mList.getSwipeListViewListener();
        if (listener != null) {
            int mode = listener.onChangeSwipeMode(position);
            if (mode != SwipeListView.SWIPE_MODE_DEFAULT) {
                return mode;
            }
        }
        return mSwipeMode;
    }

    /** Opens a row to the left (or to the right when only right swipes are allowed). */
    private void openAnimate(int position) {
        View row = rowAt(position);
        boolean right = modeFor(position) == SwipeListView.SWIPE_MODE_RIGHT;
        SwipeListViewListener listener = mList.getSwipeListViewListener();
        if (listener != null) {
            listener.onStartOpen(position, right ? mSwipeActionRight : mSwipeActionLeft, right);
            if (row != null) {
                listener.refreshBackView(position, backOf(row) != null ? backOf(row) : row);
            }
        }
        open(position, right);
    }

    private void closeAnimate(int position) {
        SwipeListViewListener listener = mList.getSwipeListViewListener();
        boolean right = isOpenedRight(position);
        if (listener != null) {
            listener.onStartClose(position, right);
        }
        close(position);
    }

    private void open(int position, boolean right) {
        setOpened(position, true, right);
        View row = rowAt(position);
        View front = frontOf(row);
        if (front != null) {
            front.setTranslationX(right ? openDistance(row, true) : -openDistance(row, false));
        }
        SwipeListViewListener listener = mList.getSwipeListViewListener();
        if (listener != null) {
            if (front != null) {
                listener.refreshFrontViewDrawable(front, true);
            }
            listener.onOpened(position, right);
        }
    }

    private void close(int position) {
        boolean right = isOpenedRight(position);
        setOpened(position, false, false);
        View front = frontOf(rowAt(position));
        if (front != null) {
            front.setTranslationX(0);
        }
        SwipeListViewListener listener = mList.getSwipeListViewListener();
        if (listener != null) {
            if (front != null) {
                listener.refreshFrontViewDrawable(front, false);
            }
            listener.onClosed(position, right);
        }
    }

    void dismiss(List<Integer> positions) {
        if (positions.isEmpty()) {
            return;
        }
        // onDismiss is called at once and the rows keep their place and height, unlike the
        // library, which slides and collapses the rows first and reports them only when those
        // animations end.
        Collections.sort(positions, Collections.<Integer>reverseOrder());
        int[] reverseSorted = new int[positions.size()];
        for (int i = 0; i < reverseSorted.length; i++) {
            reverseSorted[i] = positions.get(i);
            View front = frontOf(rowAt(reverseSorted[i]));
            if (front != null) {
                front.setTranslationX(0);
            }
            if (reverseSorted[i] < SlidPara.opened.size()) {
                setOpened(reverseSorted[i], false, false);
            }
        }
        SwipeListViewListener listener = mList.getSwipeListViewListener();
        if (listener != null) {
            listener.onDismiss(reverseSorted);
        }
    }

    private boolean allowed(int mode, boolean right) {
        if (mode == SwipeListView.SWIPE_MODE_BOTH) {
            return true;
        }
        return right ? mode == SwipeListView.SWIPE_MODE_RIGHT : mode == SwipeListView.SWIPE_MODE_LEFT;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mTracking && mDownX == ev.getX() && mDownY == ev.getY()) {
                    return false; // the same down, seen by onInterceptTouchEvent already
                }
                mSwiping = false;
                mTracking = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = mList.pointToPosition((int) mDownX, (int) mDownY);
                mDownFront = frontOf(rowAt(mDownPosition));
                if (mCanNotSwipe || mDownFront == null || mList.getWidth() == 0
                        || modeFor(mDownPosition) == SwipeListView.SWIPE_MODE_NONE) {
                    return false;
                }
                mTracking = true;
                mStartTranslation = mDownFront.getTranslationX();
                if (mOpenOnLongPress) {
                    mHandler.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!mTracking) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mSwiping) {
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        mTracking = false; // a scroll of the list
                        mHandler.removeCallbacks(mLongPress);
                        return false;
                    }
                    if (Math.abs(dx) <= mTouchSlop) {
                        return false;
                    }
                    boolean opened = isOpened(mDownPosition);
                    boolean right = dx > 0;
                    if (!opened && !allowed(modeFor(mDownPosition), right)) {
                        mTracking = false;
                        return false;
                    }
                    mHandler.removeCallbacks(mLongPress);
                    mSwiping = true;
                    mSwipingRight = opened ? isOpenedRight(mDownPosition) : right;
                    mList.cancelListTouch(ev);
                    SwipeListViewListener listener = mList.getSwipeListViewListener();
                    if (listener != null) {
                        if (opened) {
                            listener.onStartClose(mDownPosition, mSwipingRight);
                        } else {
                            listener.onStartOpen(mDownPosition,
                                    mSwipingRight ? mSwipeActionRight : mSwipeActionLeft, mSwipingRight);
                            View row = rowAt(mDownPosition);
                            listener.refreshBackView(mDownPosition, backOf(row) != null ? backOf(row) : row);
                        }
                    }
                }
                float x = mStartTranslation + dx;
                // keep the front view on the side it is swiped to
                x = mSwipingRight ? Math.max(0, x) : Math.min(0, x);
                mDownFront.setTranslationX(x);
                SwipeListViewListener listener = mList.getSwipeListViewListener();
                if (listener != null) {
                    listener.onMove(mDownPosition, x);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mHandler.removeCallbacks(mLongPress);
                boolean wasSwiping = mSwiping;
                mTracking = false;
                mSwiping = false;
                if (!wasSwiping) {
                    return false;
                }
                View row = rowAt(mDownPosition);
                float moved = Math.abs(mDownFront.getTranslationX());
                boolean cancelled = ev.getActionMasked() == MotionEvent.ACTION_CANCEL;
                int action = mSwipingRight ? mSwipeActionRight : mSwipeActionLeft;
                // Where the row ends up depends only on how far its front view moved, not on the
                // swipe's speed, unlike the library, which also opens, closes or dismisses a row
                // on a fling.
                if (isOpened(mDownPosition)) {
                    // an open row closes unless it is pushed back open
                    if (cancelled || moved < openDistance(row, mSwipingRight) / 2f) {
                        close(mDownPosition);
                    } else {
                        open(mDownPosition, mSwipingRight);
                    }
                } else if (!cancelled && action == SwipeListView.SWIPE_ACTION_REVEAL
                        && moved > openDistance(row, mSwipingRight) / 2f) {
                    open(mDownPosition, mSwipingRight);
                } else if (!cancelled && action == SwipeListView.SWIPE_ACTION_DISMISS
                        && moved > row.getWidth() / 2f) {
                    List<Integer> positions = new ArrayList<Integer>();
                    positions.add(mDownPosition);
                    dismiss(positions);
                } else if (!cancelled && action == SwipeListView.SWIPE_ACTION_CHOICE
                        && moved > row.getWidth() / 4f) {
                    // onChoiceStarted and onChoiceEnded are never called here, unlike the library,
                    // which calls them when the first row is checked and when the last checked row
                    // is unchecked.
                    mDownFront.setTranslationX(0);
                    boolean checked = !mList.isItemChecked(mDownPosition);
                    mList.setItemChecked(mDownPosition, checked);
                    SwipeListViewListener listener = mList.getSwipeListViewListener();
                    if (listener != null) {
                        listener.onChoiceChanged(mDownPosition, checked);
                    }
                } else {
                    mDownFront.setTranslationX(0);
                    SwipeListViewListener listener = mList.getSwipeListViewListener();
                    if (listener != null) {
                        listener.onClosed(mDownPosition, mSwipingRight);
                    }
                }
                return true;
            }
            default:
                return mSwiping;
        }
    }
}
