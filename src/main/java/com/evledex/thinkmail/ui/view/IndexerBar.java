/*
 * Draws the 27 index letters in equal bands down the view and maps each touch to a band by its y
 * position. dispatchTouchEvent stores the touched band in mChoose, which onDraw paints blue, and
 * calls the listener only when the band changes. Lifting or cancelling the touch clears mChoose,
 * so every letter turns gray again.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：手指按下或滑过某个字母时回调 onTouchingLetterChanged，
 * 由列表跳到以该字母开头的分组。
 */
public class IndexerBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	/**
	 * Index into LETTERS of the highlighted letter, or -1 while no finger is down.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexerBar(Context context) {
		this(context, null);
	}

	public IndexerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		if (height == 0) {
			return;
		}
		// Each letter gets an equal band, with its baseline a quarter band above the band's
		// bottom. Example: a height of 540 gives bands of 20, so '#' is drawn at y 15 and 'A' at y
		// 35.
		float singleHeight = (float) height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.GRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight / 4, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int height = getHeight();
		// Maps y to a band the same way onDraw lays them out: with height 540, y 100 gives
		// 100/540*27 = 5, the letter 'E'. A y above the view is negative and one below gives 27 or
		// more; the range check drops both.
		int index = height <= 0 ? -1 : (int) (event.getY() / height * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			break;
		default:
			// Skipping the band already chosen keeps a slow drag inside one letter from calling
			// the listener again.
			if (index >= 0 && index < LETTERS.length && index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		}
		// Always consuming the event keeps the following move and up events coming to this view.
		return true;
	}
}
