/*
 * Draws a pill-shaped switch whose track color and knob side follow mStatus. While the view is
 * enabled, every finger lift flips mStatus, notifies the listener with the stored index and
 * performs a click. setStatus changes the state without redrawing, while redraw also invalidates;
 * neither calls the listener.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关: 点击切换开/关, 通过 OnChangedListener 回调新状态
 */
public class SlipButton extends View {

	private boolean mStatus = false;
	private OnChangedListener mListener;
	private int mIndex;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
	}

	public void setStatus(boolean status) {
		mStatus = status;
	}

	public boolean getStatus() {
		return mStatus;
	}

	public void redraw(boolean status) {
		mStatus = status;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener, int index) {
		mListener = listener;
		mIndex = index;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 52 by 30 dp, which resolveSize trims to the parent's limit. Example: at density
		// 2 the request is 104 by 60 pixels.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Any lift toggles, wherever the finger is, so a drag that ends outside the view still
		// counts. The down event must be consumed by returning true for the lift to arrive.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mStatus = !mStatus;
			invalidate();
			if (mListener != null) {
				mListener.OnChanged(mStatus, mIndex);
			}
			performClick();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mPaint.setColor(mStatus ? 0xFF3D8AF7 : 0xFFCCCCCC);
		canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2f, h / 2f, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		// The knob sits two pixels inside the track, centred half a height from the left edge when
		// off or from the right edge when on.
		float r = h / 2f - 2;
		canvas.drawCircle(mStatus ? w - h / 2f : h / 2f, h / 2f, r, mPaint);
	}
}
