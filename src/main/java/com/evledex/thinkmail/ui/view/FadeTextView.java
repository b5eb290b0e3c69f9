/*
 * TextView whose isFocused check always answers false; everything else is inherited unchanged.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 此textview始终不能获得焦点
 */
public class FadeTextView extends TextView {

	public FadeTextView(Context context) {
		super(context);
	}

	public FadeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FadeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		// The base class still tracks the real focus state; only this report is overridden.
		return false;
	}

}
