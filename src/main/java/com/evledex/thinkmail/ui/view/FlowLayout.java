/*
 * Wraps children left to right into rows. onMeasure and onLayout apply the same break rule, so the
 * measured size matches the placement. Children are packed with no spacing, margins are ignored,
 * and GONE children take no space.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局: 子控件从左到右排列, 一行放不下时换行 (标签, 地址)
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width there is no limit, so measuring keeps everything on one line.
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, lineHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// A child wider than the row still goes first on its own line, since a break needs x >
			// 0; e.g. maxWidth 100 and widths 60, 50, 30 give rows [60] and [50, 30], with widest
			// 80.
			if (!unbounded && x > 0 && x + cw > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			x += cw;
			widest = Math.max(widest, x);
			lineHeight = Math.max(lineHeight, ch);
		}
		int w = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// Height is the sum of all row heights, each row being as tall as its tallest child.
		int h = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// Uses the same break rule as onMeasure, but against the actual laid-out width.
			if (x > 0 && x + cw > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + cw, getPaddingTop() + y + ch);
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
