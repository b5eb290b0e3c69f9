/*
 * Button that draws a fixed-colour line along its bottom edge, on top of its normal look.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 下划线按钮
 */
public class UnderlineButton extends Button {
    
    public UnderlineButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UnderlineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderlineButton(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base button is drawn first so the line is painted over it. The line runs the full
        // width at y = height - 1 with a 2-pixel stroke.
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(53, 93, 152));
        paint.setStrokeWidth(2);
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
    }
}
