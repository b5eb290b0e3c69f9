/*
 * A LinearLayout with the three usual constructors, whose touch interception goes through an
 * override.
 */
package com.evledex.thinkmail.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

@SuppressLint("NewApi") 
public class TouchBlockLayout extends LinearLayout { 
  
    public TouchBlockLayout(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle); 
    } 
 
    public TouchBlockLayout(Context context, AttributeSet attrs) { 
        super(context, attrs); 
    } 
 
    public TouchBlockLayout(Context context) { 
        super(context); 
    } 
 
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) { 
        // Returns the LinearLayout decision unchanged, so child views get touches just as they
        // would in a plain LinearLayout.
        return super.onInterceptTouchEvent(event); 
    } 
}
