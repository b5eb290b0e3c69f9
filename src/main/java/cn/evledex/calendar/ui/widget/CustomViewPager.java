/*
 * Subclasses the support ViewPager without changing its behaviour, and both constructors pass
 * their arguments straight to the matching ViewPager constructor.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the calendar home's month and three-day pages.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
