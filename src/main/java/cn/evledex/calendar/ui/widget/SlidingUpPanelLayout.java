/*
 * Keeps an expanded flag and turns it into visibility: when expanded, the first child is GONE so
 * the second child fills the layout. onInterceptTouchEvent records the down position and takes
 * over a move once it passes the touch slop in the direction that would change the state.
 * onTouchEvent then sets the state from the drag's sign on each move and on release.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout of a top view (first child) and a sliding panel (second child). Dragging the
 * panel up expands it over the top view, which is then hidden; dragging it down collapses it and
 * shows the top view again.
 */
public class SlidingUpPanelLayout extends LinearLayout {

	/**
	 * Minimum vertical travel in pixels, from the platform's scaled touch slop, before a drag
	 * counts.
	 */
	protected int mScrollTouchSlop;
	private boolean mExpanded;
	private float mDownY;

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		mScrollTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void expandPane() {
		setExpanded(true);
	}

	public void collapsePane() {
		setExpanded(false);
	}

	private void setExpanded(boolean expanded) {
		mExpanded = expanded;
		// With fewer than two children only the flag changes.
		if (getChildCount() > 1) {
			getChildAt(0).setVisibility(expanded ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// A vertical drag past the slop towards the other state is taken by the panel.
			return Math.abs(dy) > mScrollTouchSlop && (dy < 0) != mExpanded;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mScrollTouchSlop) {
				// An upward drag (negative dy) expands and a downward drag collapses. Example:
				// with a slop of 8, a move 20 px above the down point expands the panel.
				setExpanded(dy < 0);
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
