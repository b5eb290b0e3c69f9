/*
 * ScrollView that forwards every scroll-offset change to one optional listener, after the
 * framework has applied the change. Setting another listener replaces the previous one, and
 * setting null turns forwarding off.
 */
package com.evledex.thinkmail.ui.mpost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 订阅文章正文的 ScrollView: 滚动位置改变时回调 (用于记住阅读位置)
 */
public class ContentDetailScrollView extends ScrollView {

	public interface OnScrollListener {
		/**
		 * Receives the new and old horizontal and vertical offsets in pixels, in the same order as
		 * onScrollChanged.
		 */
		void onAutoScroll(int l, int t, int oldl, int oldt);
	}

	private OnScrollListener mOnScrollListener;

	public ContentDetailScrollView(Context context) {
		super(context);
	}

	public ContentDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			mOnScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
	}
}
