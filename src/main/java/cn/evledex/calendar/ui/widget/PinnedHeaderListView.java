/*
 * Draws an extra header view over the list's top rows. The adapter calls updatePinnedHeader with a
 * section label, which sets the text, measures and lays the header out at the list's width, then
 * invalidates. dispatchDraw then paints the header after the rows so it covers them.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that draws a header view pinned at its top, showing the section of the first visible
 * row (set by the adapter through updatePinnedHeader).
 */
public class PinnedHeaderListView extends ListView {
	private View mHeaderView;
	private boolean mHeaderVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	/** Shows the given section in the pinned header; null hides it. */
	public void updatePinnedHeader(String section) {
		mHeaderVisible = mHeaderView != null && section != null;
		if (mHeaderVisible) {
			// A TextView header takes the text directly; otherwise the descendant tagged "section"
			// takes it, and if there is none, no text is set.
			TextView text = mHeaderView instanceof TextView ? (TextView) mHeaderView
					: (TextView) mHeaderView.findViewWithTag("section");
			if (text != null) {
				text.setText(section);
			}
			// Measured and laid out here because this class never adds the header as a child, so
			// the normal layout pass would not size it. Its height is whatever it wants at the
			// list's exact width.
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderView.layout(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Skipped when the list has no rows, even if a section was set.
		if (mHeaderVisible && getChildCount() > 0) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
