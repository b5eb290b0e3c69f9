/*
 * Builds a vertical, centered stack of a spinning ProgressBar above a centered label. setTitle
 * changes only the label, which stays empty until it is called.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面加载中提示: 转圈 + 文字
 */
public class PageLoadingView extends LinearLayout {

	/**
	 * Label added after the spinner and kept so that setTitle can reach it.
	 */
	private TextView mTitle;

	public PageLoadingView(Context context) {
		this(context, null);
	}

	public PageLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		addView(mTitle);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}
}
