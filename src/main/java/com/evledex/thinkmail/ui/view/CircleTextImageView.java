/*
 * Adds an optional white ring on top of whatever RoundImageView draws; setBorderWidth sets the
 * ring width, and a width of 0 or less draws no ring.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 圆形头像：图片裁成圆形，没有图片时在背景上居中显示文字（通常是姓名的第一个字），并可画一圈边框。
 * 同一个列表项布局（contact_organization_list_item）既被当作 RoundImageView 又被当作本类使用，
 * 因此本类是 RoundImageView 的子类。
 */
public class CircleTextImageView extends RoundImageView {

	private int mBorderWidth;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleTextImageView(Context context) {
		this(context, null);
	}

	public CircleTextImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleTextImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
	}

	public void setBorderWidth(int borderWidth) {
		mBorderWidth = borderWidth;
		// Redraws so the new width shows at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBorderWidth > 0) {
			// The stroke is centred on the circle, so the radius is cut by half the width to keep
			// the ring inside the view; e.g. a 100x80 view with width 4 gives radius 40 and a
			// circle of 38, painting from 36 to 40.
			float radius = Math.min(getWidth(), getHeight()) / 2f;
			mBorderPaint.setStrokeWidth(mBorderWidth);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
