/*
 * Shows three stacked TextViews for the values before, at and after the selection, and keeps
 * mValue within mMinValue..mMaxValue. Touches go from onTouchEvent into a GestureDetector. A tap
 * on the top or bottom third, or a drag of one third of the height, calls step. step wraps or
 * stops at the bounds, redraws through notifyValues and then tells the value listener. The scroll
 * listener hears TOUCH_SCROLL on each drag event and IDLE when the touch ends or is cancelled.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Vertical wheel of integer values: the previous, the selected and the next value, each shown
 * through the formatter. A vertical drag or a tap on the previous/next value moves the selection.
 */
public class NumberPicker extends LinearLayout {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;

		void onScrollStateChange(NumberPicker view, int scrollState);
	}

	public interface Formatter {
		String format(int value);
	}

	private static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	public static Formatter getTwoDigitFormatter() {
		return TWO_DIGIT_FORMATTER;
	}

	/**
	 * Index 0 is the previous value, 1 the selected value and 2 the next value; the constructor
	 * dims 0 and 2 to 40% alpha.
	 */
	private final TextView[] mItems = new TextView[3];
	private int mMinValue;
	private int mMaxValue;
	private int mValue;
	private boolean mWrapSelectorWheel = true;
	private Formatter mFormatter;
	private OnValueChangeListener mOnValueChangeListener;
	private OnScrollListener mOnScrollListener;
	private final GestureDetector mGestureDetector;
	/**
	 * Drag distance in pixels not yet turned into steps. onDown resets it, so steps build up only
	 * within one gesture.
	 */
	private float mScrollRest;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int i = 0; i < mItems.length; i++) {
			mItems[i] = new TextView(context);
			mItems[i].setGravity(Gravity.CENTER);
			mItems[i].setAlpha(i == 1 ? 1f : 0.4f);
			// Zero height with weight 1 splits the picker's height into three equal rows, and the
			// tap and drag thresholds depend on that split.
			addView(mItems[i], new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScrollRest = 0;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (e.getY() < getHeight() / 3f) {
					step(-1);
				} else if (e.getY() > getHeight() * 2 / 3f) {
					step(1);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// One item is a third of the height, held at 1 or more so an unmeasured view
				// (height 0) cannot loop forever. Positive dy, with the finger moving up, steps
				// forward. Example: at height 300 an item is 100, so dy adding up to 250 steps
				// twice and keeps 50.
				float itemHeight = Math.max(1, getHeight() / 3f);
				mScrollRest += dy;
				while (Math.abs(mScrollRest) >= itemHeight) {
					int dir = mScrollRest > 0 ? 1 : -1;
					step(dir);
					mScrollRest -= dir * itemHeight;
				}
				notifyScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// IDLE is sent on every up or cancel, including after a plain tap with no drag.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			notifyScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
		return handled || super.onTouchEvent(event);
	}

	private void notifyScrollState(int state) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChange(this, state);
		}
	}

	/**
	 * With wrapping, going past max lands on min and going below min lands on max, so in range
	 * 0..59 value 59 plus 1 gives 0. Without wrapping, an out-of-range step returns early and the
	 * listener is not called.
	 */
	private void step(int delta) {
		int next = mValue + delta;
		if (next > mMaxValue) {
			if (!mWrapSelectorWheel) {
				return;
			}
			next = mMinValue;
		} else if (next < mMinValue) {
			if (!mWrapSelectorWheel) {
				return;
			}
			next = mMaxValue;
		}
		int old = mValue;
		mValue = next;
		notifyValues();
		if (mOnValueChangeListener != null) {
			mOnValueChangeListener.onValueChange(this, old, next);
		}
	}

	private String formatValue(int value) {
		return mFormatter != null ? mFormatter.format(value) : String.valueOf(value);
	}

	/** Redraws the shown values, e.g. after a formatter's inputs changed. */
	public void notifyValues() {
		mItems[1].setText(formatValue(mValue));
		int prev = mValue - 1;
		int next = mValue + 1;
		// With wrapping, the neighbour of min is max and the neighbour of max is min. Without
		// wrapping, a neighbour outside the range shows as empty text.
		if (mWrapSelectorWheel) {
			prev = prev < mMinValue ? mMaxValue : prev;
			next = next > mMaxValue ? mMinValue : next;
		}
		mItems[0].setText(prev >= mMinValue ? formatValue(prev) : "");
		mItems[2].setText(next <= mMaxValue ? formatValue(next) : "");
	}

	/**
	 * Keeps mMinValue <= mMaxValue by pulling max up when needed. The value is only raised to the
	 * new minimum.
	 */
	public void setMinValue(int minValue) {
		mMinValue = minValue;
		if (mMaxValue < mMinValue) {
			mMaxValue = mMinValue;
		}
		if (mValue < mMinValue) {
			mValue = mMinValue;
		}
		notifyValues();
	}

	/**
	 * Mirrors setMinValue: min is pulled down to the new max, and the value is lowered to it if
	 * above.
	 */
	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		if (mMinValue > mMaxValue) {
			mMinValue = mMaxValue;
		}
		if (mValue > mMaxValue) {
			mValue = mMaxValue;
		}
		notifyValues();
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	public void setValue(int value) {
		// Clamps rather than wraps, and never calls the value listener.
		mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
		notifyValues();
	}

	public int getValue() {
		return mValue;
	}

	public void setWrapSelectorWheel(boolean wrap) {
		mWrapSelectorWheel = wrap;
		notifyValues();
	}

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		notifyValues();
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mOnValueChangeListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}
}
