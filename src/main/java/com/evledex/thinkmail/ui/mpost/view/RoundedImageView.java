/*
 * Draws the image clipped to the largest circle centred in the view. When a non-zero border colour
 * is set, it then strokes a ring on top. The ring is 2 dp wide and inset by half its width, so it
 * lies inside the clip circle.
 */
package com.evledex.thinkmail.ui.mpost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像 (账号列表), 可带一圈边框
 */
public class RoundedImageView extends ImageView {

	private final Path mClip = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 0 means no border, so setBorderColor(0) turns the ring off, and fully transparent black
	 * cannot be drawn as a border.
	 */
	private int mBorderColor = 0;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 100 by 80 px view gets radius 40, centred at (50, 40).
		float r = Math.min(getWidth(), getHeight()) / 2f;
		mClip.reset();
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		// The save/restore pair limits the circular clip to the image, so the border drawn
		// afterwards is not clipped.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderColor != 0) {
			mBorderPaint.setColor(mBorderColor);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - mBorderPaint.getStrokeWidth() / 2, mBorderPaint);
		}
	}
}
