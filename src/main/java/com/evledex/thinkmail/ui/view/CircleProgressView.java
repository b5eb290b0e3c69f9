/*
 * Draws a progress overlay: a semi-transparent dark layer covers the whole view except a circular
 * hole in the middle, and inside that hole a dark pie slice shrinks as progress rises. progress()
 * turns a percentage into a sweep angle and asks for a redraw. On the first draw, onDraw works out
 * the radii from the view width and builds the two mask bitmaps, which are then kept. It cuts the
 * hole with DST_OUT in an offscreen layer, then draws the pie on top.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条
 * 
 */
public class CircleProgressView extends View {

	private int outsideRadius = -1;
	private int withinRadius = 8;
	private int circleStrokeWidth = -1;
	private Paint circlePaint = new Paint();
	private Paint sectorPaint = new Paint();
	/**
	 * A negative sweep draws counterclockwise from the top, so -360 covers the whole inner disc
	 * and 0 draws nothing.
	 */
	private int sweepAngle = -360;

	private Bitmap backgroundBitmap = null;
	private Bitmap outsideCircleBitmap = null;
	
	private int percentage = 0;

	public CircleProgressView(Context context) {
		super(context);
		init();
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		circlePaint.setColor(Color.parseColor("#00000000"));
		circlePaint.setAntiAlias(true);
		circlePaint.setAlpha(0);
		circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

		sectorPaint.setColor(Color.parseColor("#80000000")); // 背景半透明
		sectorPaint.setAntiAlias(true);
		sectorPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setFilterBitmap(false);

		int w = this.getWidth();
		int h = this.getHeight();

		if (circleStrokeWidth < 0) {
			circleStrokeWidth = 5;
		}

		if (outsideRadius < 0) {
			// Defaults to two fifths of the width, so a view 200 px wide gives 80, and the value
			// stays fixed for later draws.
			outsideRadius = w * 2 / 5;
		}

		// The space between the hole edge and the pie leaves a transparent ring circleStrokeWidth
		// wide.
		withinRadius = outsideRadius - circleStrokeWidth;

		if (backgroundBitmap == null) {
			backgroundBitmap = makeBackgroudBitmap(w, h);
		}

		if (outsideCircleBitmap == null) {
			outsideCircleBitmap = makeOutsideCircleBitmap(w, h, outsideRadius);
		}

		// The hole must be cut inside an offscreen layer so that DST_OUT clears only the
		// background bitmap, not what is already on the canvas beneath the view.
		int count = canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		canvas.drawBitmap(backgroundBitmap, 0, 0, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		canvas.drawBitmap(outsideCircleBitmap, 0, 0, p);

		p.setXfermode(null);

		canvas.restoreToCount(count);

		canvas.drawArc(new RectF(w / 2 - withinRadius, h / 2 - withinRadius, w
				/ 2 + withinRadius, h / 2 + withinRadius), -90, sweepAngle,
				true, sectorPaint);
	}

	public void progress(int percentage) {
		this.percentage = percentage;
		if (percentage <= 0) {
			sweepAngle = -360;

		} else if (percentage >= 100) {
			sweepAngle = 0;

		} else {
			// For example, 25 gives 90 - 360 = -270, so three quarters of the disc stays covered.
			sweepAngle = (int) (3.6d * percentage) - 360;
		}
		invalidate();
	}
	
	public int getPercentage() {
		return percentage;
	}

	// 使用离屏bitmap也是为了配合PorterDuffXfermode的使用
	private Bitmap makeBackgroudBitmap(int w, int h) {

		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		p.setColor(0x80000000);
		canvas.drawRect(0, 0, w, h, p);

		return bm;
	}

	private Bitmap makeOutsideCircleBitmap(int w, int h, float radius) {

		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		p.setColor(Color.GREEN);
		canvas.drawCircle(w / 2, h / 2, radius, p);

		return bm;
	}
}
