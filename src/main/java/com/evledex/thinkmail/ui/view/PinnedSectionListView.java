/*
 * Wraps the scroll listener so that every scroll reaches the caller's listener and also recomputes
 * the pinned header. updatePinnedSection walks back from the first visible row to the nearest
 * pinned row, builds and lays out that row's view off-screen, and works out how far the next
 * pinned row pushes it up. dispatchDraw then paints that view over the top of the list, shifted by
 * that offset. mPinnedView, mPinnedPosition and mTranslateY carry state between those two steps,
 * and setAdapter clears it.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题可吸顶的列表：适配器通过 isItemViewTypePinned 标出分组标题的 view type，
 * 滚动时当前分组的标题固定绘制在列表顶部，下一个标题到达时把它顶上去。
 */
public class PinnedSectionListView extends ListView {

	/**
	 * 列表适配器需实现此接口，指明哪种 view type 是分组标题
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	private int mPinnedPosition = -1;
	private int mTranslateY;
	private OnScrollListener mDelegateOnScrollListener;

	/**
	 * Installed through super in every constructor; the overridden setOnScrollListener only
	 * records a delegate, so callers cannot replace this listener.
	 */
	private final OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mDelegateOnScrollListener != null) {
				mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mDelegateOnScrollListener != null) {
				mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinnedSection(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
		super.setOnScrollListener(mOnScrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(mOnScrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(mOnScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mDelegateOnScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Drops the cached header view, which the old adapter built.
		mPinnedView = null;
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		// Only adapters implementing PinnedSectionListAdapter can pin rows. Positions outside the
		// data count as not pinned, which keeps the look-ahead loop below from reading past the
		// end.
		if (!(adapter instanceof PinnedSectionListAdapter) || position < 0 || position >= adapter.getCount()) {
			return false;
		}
		return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || visibleItemCount == 0) {
			mPinnedView = null;
			mPinnedPosition = -1;
			return;
		}
		// 向上找到第一个可见项所属分组的标题
		int section = -1;
		// Walks back from the first visible row. Example: with headers at 0 and 12 and the first
		// visible row at 15, section becomes 12. On a long section the walk runs back through
		// every row up to its header.
		for (int i = firstVisibleItem; i >= 0; i--) {
			if (isPinned(adapter, i)) {
				section = i;
				break;
			}
		}
		if (section == -1) {
			mPinnedView = null;
			mPinnedPosition = -1;
			return;
		}
		// The header view is rebuilt only when the section changes. It is measured at the list's
		// inner width with free height, then laid out at the origin because it is never attached
		// to the list.
		if (section != mPinnedPosition || mPinnedView == null) {
			mPinnedView = adapter.getView(section, null, this);
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mPinnedView.measure(widthSpec, heightSpec);
			mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
			mPinnedPosition = section;
		}
		// 下一个分组标题接近顶部时，把吸顶的标题向上推
		mTranslateY = 0;
		// Only the first pinned row below the top one matters. Example: the pinned view is 40 tall
		// and the next header's top is at 25, so mTranslateY is -15 and the header is drawn 15
		// pixels higher; once that top is at 40 or lower, the offset stays 0.
		for (int i = 1; i < visibleItemCount; i++) {
			if (isPinned(adapter, firstVisibleItem + i)) {
				View next = getChildAt(i);
				if (next != null && next.getTop() < mPinnedView.getHeight()) {
					mTranslateY = next.getTop() - mPinnedView.getHeight();
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// When the first visible row is the header itself, the real row is already on screen, so
		// nothing is drawn over it.
		if (mPinnedView != null && getFirstVisiblePosition() != mPinnedPosition) {
			int saved = canvas.save();
			// Offsets by the padding so the header lines up with the rows, then by the push-up
			// amount.
			canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
			mPinnedView.draw(canvas);
			canvas.restoreToCount(saved);
		}
	}
}
