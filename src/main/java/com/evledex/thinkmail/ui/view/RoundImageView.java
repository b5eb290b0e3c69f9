/*
 * With a drawable set, onDraw clips the canvas to the largest circle centred in the view and lets
 * ImageView draw inside it. Without a drawable, it draws the text from setText, centred, at a size
 * equal to that radius. With neither, only the background shows.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形裁剪的图片（部门、企业图标）；设置了文字且没有图片时在背景上居中显示文字。
 */
public class RoundImageView extends ImageView {

	private String mText;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		mText = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is half the shorter side: a 100 by 60 view gets a circle of radius 30 centred
		// at (50, 30).
		float radius = Math.min(cx, cy);
		if (getDrawable() != null) {
			mClipPath.reset();
			mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
			int saved = canvas.save();
			canvas.clipPath(mClipPath);
			super.onDraw(canvas);
			canvas.restoreToCount(saved);
		} else if (mText != null) {
			mTextPaint.setTextSize(radius);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// Moving the baseline down by half of ascent plus descent centres the glyphs
			// vertically, instead of placing their baseline on the centre line.
			canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
		}
	}
}
