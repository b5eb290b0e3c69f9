/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener
 * (ActionBar-PullToRefresh, not served by any registry; own-written).
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    /** view is the pullable child that was pulled. */
    void onRefreshStarted(View view);
}
