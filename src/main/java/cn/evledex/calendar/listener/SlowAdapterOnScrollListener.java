/*
 * Holds back costly binding of list item views until the list has stopped scrolling, and tells an
 * optional sliding panel whether the list sits at its very top. A fling, or in strict mode any
 * non-idle state, marks the adapter busy. Going idle posts a runnable 500 ms later. That runnable
 * clears busy and hands each visible child that carries BIND_DATA_TAG data to the adapter, but
 * only if the list is still idle when it runs.
 */
package cn.evledex.calendar.listener;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import cn.evledex.calendar.adapter.ISlowAdapter;
import cn.evledex.calendar.ui.widget.ScrollSlidingUpPanelLayout;

public class SlowAdapterOnScrollListener implements OnScrollListener {
	static final String TAG = "SlowAdapterOnScrollListener";
	private ISlowAdapter mAdapter;
	/**
	 * View tag key for the data an item view wants bound once scrolling stops. Views without this
	 * tag are skipped.
	 */
	// Package byte 0x7f with type byte 0x00: accepted by View.setTag(int, Object) and never
	// handed out to a generated resource.
	public static int BIND_DATA_TAG = 0x7f000400;
	private boolean mStrictMode = false;
	/**
	 * Last state reported to onScrollStateChanged; BindRunnable reads it when it fires, so
	 * scrolling that resumed during the delay makes that run do nothing.
	 */
	private int mScrollState;
	private ScrollSlidingUpPanelLayout mPanelLayout;
	
	public SlowAdapterOnScrollListener(ISlowAdapter adapter){
		mAdapter = adapter;
	}
	public void setScrollSlidingUpPanelLayout(ScrollSlidingUpPanelLayout panelLayout){
		this.mPanelLayout = panelLayout;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(mPanelLayout != null){
			// Child 0 is null when the list shows no rows; the panel is then left as it was.
			View child = view.getChildAt(0);
			if(child != null){
				// false is passed only when the list is scrolled fully up: adapter item 0 is first
				// and its view's top is at 0. Any other offset passes true.
				if(firstVisibleItem == 0 && child.getTop() == 0){
					mPanelLayout.setRequestScroll(false);
				}else{
					mPanelLayout.setRequestScroll(true);
				}
			}
		}
	}
	
	/**
	 * strictMode true全局过滤，所有操作滚动数据不加载
	 * strictMode false, change_able条件过滤，在不断变化的时候不加载数据
	 * @param adapter
	 * @param strictMode
	 */
	public SlowAdapterOnScrollListener(ISlowAdapter adapter, boolean strictMode){
		this(adapter);
		mStrictMode = strictMode;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		switch (scrollState){
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Each idle transition posts its own runnable, so several may be pending; each one
			// checks the current state for itself.
			view.postDelayed(new BindRunnable(view), 500);
            break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mAdapter.setListBusy(true);
            break;
		// Covers touch scrolling. In non-strict mode it leaves the busy flag alone, so data still
		// loads while the finger drags slowly.
		default:
            if (mStrictMode) {
                mAdapter.setListBusy(true);
            }
			break;
		}

	}
	
	private class BindRunnable implements Runnable{
		private AbsListView mListView;
		public BindRunnable(AbsListView listView){
			mListView = listView;
		}
		
		@Override
		public void run() {
			int count = 0;
			// If the list left idle during the 500 ms, count stays 0: nothing is bound and the
			// busy flag stays set.
			if(mScrollState == OnScrollListener.SCROLL_STATE_IDLE){
				mAdapter.setListBusy(false);
				count = mListView.getChildCount();
			}
			View itemView;
			Object userData;
			for(int i=0;i < count; ++i){
				itemView = mListView.getChildAt(i);
				userData = itemView.getTag(BIND_DATA_TAG);
				if(userData != null){
					mAdapter.bindScrollIdleView(itemView, userData);
				}
			}
		}
	}

}
