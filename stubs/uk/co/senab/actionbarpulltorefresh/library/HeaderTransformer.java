/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.HeaderTransformer (ActionBar-PullToRefresh,
 * not served by any registry; own-written): what a PullToRefreshLayout tells about a pull, for a
 * subclass to show in the header view. Nothing happens by default.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

public abstract class HeaderTransformer {

    /** headerView is the layout's header, shown above the pullable children while pulling. */
    public void onViewCreated(Activity activity, View headerView) {
    }

    /** Back to the state before any pull. */
    public void onReset() {
    }

    /** percentagePulled goes from 0 to 1 while the user pulls. */
    public void onPulled(float percentagePulled) {
    }

    public void onRefreshStarted() {
    }

    /** The pull went far enough: letting go now starts a refresh. */
    public void onReleaseToRefresh() {
    }

    /** The refresh goes on but the header may shrink. */
    public void onRefreshMinimized() {
    }

    /** Returns whether the header became visible. */
    public boolean showHeaderView() {
        return false;
    }

    /** Returns whether the header became hidden. */
    public boolean hideHeaderView() {
        return false;
    }
}
