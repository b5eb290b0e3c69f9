/*
 * ListView that measures all its rows to get its height, for use inside a scroll container.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 中的 ListView: 高度为全部子项的高度
 */
public class CorrectHeightListView extends ListView {

	public CorrectHeightListView(Context context) {
		super(context);
	}

	public CorrectHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A huge AT_MOST bound makes ListView measure every row; the value is shifted right by 2
		// because a MeasureSpec keeps its mode in the top two bits.
		int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expand);
	}
}
