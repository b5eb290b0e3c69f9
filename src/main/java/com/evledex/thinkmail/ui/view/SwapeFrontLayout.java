/*
 * Gives a RelativeLayout press feedback: a press paints the background in the list selection
 * colour, and a release or cancel turns it white. Every event then still goes to the normal
 * RelativeLayout handling.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evledex.thinkmail.R;

public class SwapeFrontLayout extends RelativeLayout {
	
	public SwapeFrontLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public SwapeFrontLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SwapeFrontLayout(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Masking drops the pointer-index bits, so each case compares against the bare action.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.setBackgroundColor(Color.WHITE);
			break;
		case MotionEvent.ACTION_DOWN:
			this.setBackgroundColor(
					this.getContext().getResources().getColor(R.color.list_sel_color));
			break;
		}
		return super.onTouchEvent(event);
	}

}
