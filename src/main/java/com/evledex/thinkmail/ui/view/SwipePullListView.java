/*
 * Extends SwipeListView to report which row a press lands on. onScrollChanged records the visible
 * range that setSelectionfoot uses. On ACTION_DOWN, onInterceptTouchEvent hit-tests each child and
 * passes the row position to the OnTouchItemListener, but the superclass always decides the
 * intercept.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SwipeListView;

public class SwipePullListView extends SwipeListView {
	
	private int visibleItemCount; 
	private int visibleLastIndex;
	
	private Rect rect = new Rect();
	private int downPosition;		//down点击的item的Position
	private OnTouchItemListener mOnTouchItemListener;  //点击item监听
	
	public SwipePullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Selects the first visible row: a last visible position of 14 with 5 children on screen gives
	 * setSelection(10). Before any scroll, both values are 0, giving setSelection(1).
	 */
	public void setSelectionfoot() {
		setSelection(visibleLastIndex - visibleItemCount + 1); 
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		visibleItemCount = getChildCount();
		visibleLastIndex = getLastVisiblePosition();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		final int action = motionEvent.getAction();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			// downPosition starts at 0 and keeps the last hit row; once it holds INVALID_POSITION,
			// later presses skip the hit test.
			if(downPosition == INVALID_POSITION){      //无效点击
				return super.onInterceptTouchEvent(motionEvent);
			}
			final int childCount = this.getChildCount();
			int[] listViewCoords = new int[2];
			this.getLocationOnScreen(listViewCoords);
			// Raw screen coordinates minus the list's screen location give list-local coordinates,
			// the same space as each child's hit rectangle.
			int x = (int) motionEvent.getRawX() - listViewCoords[0];
			int y = (int) motionEvent.getRawY() - listViewCoords[1];
			View child;
			for (int i = 0; i < childCount; i++) {
				child = this.getChildAt(i);
				child.getHitRect(rect);
				int childPosition = this.getPositionForView(child);
				if(rect.contains(x, y)){ //按下时取得所点击item的position
					downPosition = childPosition;
					if(mOnTouchItemListener != null)
					mOnTouchItemListener.onTouchItem(downPosition);
					break;
				}
			}
			break;
		default:
			break;
		}
		
		return super.onInterceptTouchEvent(motionEvent);
	}
	
	public void setOnTouchItemListener(
			OnTouchItemListener onTouchItemListener){
		this.mOnTouchItemListener = onTouchItemListener;
	}
	
	public interface OnTouchItemListener{
		public void onTouchItem(int position);
	}
	
	
	
}
