/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh
 * (ActionBar-PullToRefresh, not served by any registry; own-written): the setup wizard of a
 * PullToRefreshLayout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static final class SetupWizard {
        private final Activity mActivity;
        private Options mOptions;
        private int[] mPullableIds;
        private OnRefreshListener mListener;

        private SetupWizard(Activity activity) {
            mActivity = activity;
        }

        public SetupWizard options(Options options) {
            mOptions = options;
            return this;
        }

        /** The children, by id, that start a refresh when pulled down from their top. */
        public SetupWizard theseChildrenArePullable(int... viewIds) {
            mPullableIds = viewIds;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * With no theseChildrenArePullable call, no child is pullable and no pull starts; the
         * library makes all children pullable.
         */
        public void setup(PullToRefreshLayout layout) {
            layout.setup(mActivity, mOptions != null ? mOptions : Options.create().build(),
                    mPullableIds, mListener);
        }
    }
}
