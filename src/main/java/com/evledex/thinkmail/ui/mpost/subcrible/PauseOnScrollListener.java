/*
 * Pauses and resumes the shared Universal Image Loader instance as a list's scroll state changes,
 * so image loading does not compete with scrolling. The two flags fixed at construction choose
 * which kind of motion pauses loading. Returning to idle always resumes, whatever caused the
 * pause.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表滚动 (或快速滑动) 时暂停图片加载, 停下后恢复
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;

	public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			ImageLoader.getInstance().resume();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll) {
				ImageLoader.getInstance().pause();
			}
			break;
		case SCROLL_STATE_FLING:
			if (pauseOnFling) {
				ImageLoader.getInstance().pause();
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
