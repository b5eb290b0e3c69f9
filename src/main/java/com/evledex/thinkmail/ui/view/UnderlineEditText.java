/*
 * EditText that draws a bracket-shaped underline: a bottom line with short upward ticks at both
 * ends. It uses one colour while focused and another otherwise.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 下划线输入框
 */
public class UnderlineEditText extends EditText {

    public UnderlineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        if (this.isFocused()) {
            paint.setColor(Color.parseColor("#2057a4"));
        } else {
            paint.setColor(Color.parseColor("#c0c0c0"));
        }
        paint.setStrokeWidth(4f);
        // Every x adds getScrollX, so the shape stays in place on screen when the text scrolls
        // sideways. The ticks use a 4f stroke and run 5 pixels up, from height - 6 to height - 1.
        // The bottom line goes back to 2f.
        canvas.drawLine(0 + getScrollX(), getHeight() - 6,
                0 + getScrollX(), getHeight() - 1, paint);
        paint.setStrokeWidth(2f);
        canvas.drawLine(0 + getScrollX(), getHeight() - 1, getWidth() - 1
                + getScrollX(), getHeight() - 1, paint);
        canvas.drawLine(getWidth() - 1 + getScrollX(), getHeight() - 6,
                getWidth() - 1 + getScrollX(), getHeight() - 1, paint);
    }

}
