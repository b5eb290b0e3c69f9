/*
 * Window background drawable that leaves a top strip as tall as the action bar transparent and
 * fills the rest of its bounds with white, whatever colour the ColorDrawable holds.
 */
package com.evledex.thinkmail.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;

/**
 * 设置window背景色
 */
public class WindowBackgroundColorDrawable extends ColorDrawable {
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int height = (int) (ThinkMailSDKManager.instance.getApplication()
                .getResources()
                .getDimension(R.dimen.actionbar_height));
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        // A transparent paint in the default mode changes no pixels, so this strip shows what lies
        // behind. With bottom 1920 and a 144-pixel bar, white covers 144 to 1920.
        canvas.drawRect(new Rect(0, 0, bounds.right, height), paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(new Rect(0, height, bounds.right, bounds.bottom), paint);
    }
}
