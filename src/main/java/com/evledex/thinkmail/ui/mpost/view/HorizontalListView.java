/*
 * Lays adapter views out in one horizontal row, with no scrolling and no view recycling. Every
 * measure pass discards the current children and asks the adapter for fresh views. It wires each
 * view's click to performItemClick and measures it at its natural width. onLayout then places the
 * children left to right by those measured widths. Adapter data changes call requestLayout through
 * the registered observer, which reruns the same rebuild.
 */
package com.evledex.thinkmail.ui.mpost.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表（通讯录顶部的部门导航路径）。子项从左到右排列；
 * 超出宽度时整体右对齐，保证最后一项（当前部门）可见。点击子项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Registered with at most one adapter at a time; setAdapter unregisters it from the old
	 * adapter first, so a replaced adapter no longer triggers layouts.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// There is no selection model: no view is ever selected, and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillChildren(int heightMeasureSpec) {
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// convertView is always null, so the adapter builds a new view for every item on every
			// measure pass.
			final View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				// Fallback params for views that have none; the measure call below builds its own
				// specs and does not read them.
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the captured position, and the adapter's id for that position, to
					// the OnItemClickListener.
					performItemClick(child, position, mAdapter.getItemId(position));
				}
			});
			// Width is unconstrained, so each item takes its natural width. Height is capped at
			// the parent's height, unless that height is itself unspecified.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
							? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
							: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillChildren(heightMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		// Width comes from the spec and the suggested minimum, never from the children's total;
		// height is the tallest child's measured height.
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// Example: a 300 px view whose items total 420 px starts at x = -120. This pushes the
		// first items off the left edge so that the last item ends flush right. If the items total
		// 200 px, x starts at 0 and they stay left-aligned.
		int x = Math.min(0, (right - left) - total);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
