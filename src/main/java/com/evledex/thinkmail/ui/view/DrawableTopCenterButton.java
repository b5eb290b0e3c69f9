/*
 * Button subclass that carries a single-state flag, true by default and changed through
 * setIsInSingleState.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableTopCenterButton extends Button {

    boolean isInSingleState = true;

    public DrawableTopCenterButton(Context context) {
        super(context);
    }

    public DrawableTopCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTopCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsInSingleState(boolean ss) {
        isInSingleState = ss;
        // Schedules a redraw after each change of the flag.
        invalidate();
    }

}
