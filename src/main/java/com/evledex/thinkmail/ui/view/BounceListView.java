/*
 * Lets a ListView overscroll vertically by a fixed distance, derived from MAX_OVERSCROLL_DP at the
 * screen density.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that may be overscrolled a little at both ends and bounces back.
 */
public class BounceListView extends ListView {

    private static final int MAX_OVERSCROLL_DP = 60;
    private int mMaxOverscroll;

    public BounceListView(Context context) {
        this(context, null);
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 60dp to pixels once; e.g. density 3.0 gives 180px.
        mMaxOverscroll = (int) (getResources().getDisplayMetrics().density * MAX_OVERSCROLL_DP);
        // ALWAYS allows overscroll even when all items fit on screen.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal one passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, mMaxOverscroll, isTouchEvent);
    }
}
