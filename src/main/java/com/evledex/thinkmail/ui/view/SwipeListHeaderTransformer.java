/*
 * Drives the pull-to-refresh header through its states as the library calls in. Reset shows the
 * pull hint and hides the progress bar. Pulling shows progress in proportion to the pull, release
 * shows the release hint, and refresh start shows the refreshing text with an indeterminate bar.
 * The views are looked up once in onViewCreated; any that are missing or of another type stay null
 * and are skipped.
 */
package com.evledex.thinkmail.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evledex.thinkmail.R;

import uk.co.senab.actionbarpulltorefresh.library.HeaderTransformer;

/**
 * 邮件列表下拉刷新的头部: 提示文字 (下拉/松开/刷新中) 和进度
 */
public class SwipeListHeaderTransformer extends HeaderTransformer {

    private View mHeaderView;
    private TextView mHeaderTextView;
    private ProgressBar mProgress;

    @Override
    public void onViewCreated(Activity activity, View headerView) {
        mHeaderView = headerView;
        if (headerView != null) {
            View text = headerView.findViewById(R.id.ptr_text);
            if (text instanceof TextView) {
                mHeaderTextView = (TextView) text;
            }
            View progress = headerView.findViewById(R.id.ptr_progress);
            if (progress instanceof ProgressBar) {
                mProgress = (ProgressBar) progress;
            }
        }
        // Puts the new header into its idle state right away.
        onReset();
    }

    private void setText(int resId) {
        if (mHeaderTextView != null) {
            mHeaderTextView.setText(resId);
        }
    }

    @Override
    public void onReset() {
        setText(R.string.pull_to_refresh_pull_label);
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPulled(float percentagePulled) {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
            mProgress.setIndeterminate(false);
            // The pull fraction scales the bar's maximum; for example, a maximum of 100 at 0.37
            // gives 37.
            mProgress.setProgress(Math.round(mProgress.getMax() * percentagePulled));
        }
    }

    @Override
    public void onRefreshStarted() {
        setText(R.string.pull_to_refresh_refreshing_label);
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
            mProgress.setIndeterminate(true);
        }
    }

    @Override
    public void onReleaseToRefresh() {
        setText(R.string.pull_to_refresh_release_label);
    }

    @Override
    public boolean showHeaderView() {
        // Returns true only when the visibility actually changed, so a header that is already
        // visible reports false.
        if (mHeaderView != null && mHeaderView.getVisibility() != View.VISIBLE) {
            mHeaderView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public boolean hideHeaderView() {
        // Likewise, this reports true only when a visible header was actually hidden.
        if (mHeaderView != null && mHeaderView.getVisibility() == View.VISIBLE) {
            mHeaderView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
