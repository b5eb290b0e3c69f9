/*
 * Draws one horizontal dashed stroke across the full width, at the vertical middle of the view.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 虚线分隔线
 */
public class DashedLine extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public DashedLine(Context context) {
		this(context, null);
	}

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFDDDDDD);
		// Dash pattern: 6px drawn, then a 4px gap, starting at phase 0.
		mPaint.setPathEffect(new DashPathEffect(new float[] { 6, 4 }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on each draw so size changes are picked up.
		mPath.reset();
		mPath.moveTo(0, getHeight() / 2f);
		mPath.lineTo(getWidth(), getHeight() / 2f);
		canvas.drawPath(mPath, mPaint);
	}
}
