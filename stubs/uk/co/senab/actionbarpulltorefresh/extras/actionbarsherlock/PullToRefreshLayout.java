/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout
 * (ActionBar-PullToRefresh's ActionBarSherlock extra, not served by any registry; own-written):
 * the library's PullToRefreshLayout for ActionBarSherlock activities.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Only passes through to the library layout; the published extra also fits its default header to
 * ActionBarSherlock.
 */
public class PullToRefreshLayout extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout {

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
