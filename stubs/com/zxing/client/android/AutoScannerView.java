/*
 * Stand-in for com.zxing.client.android.AutoScannerView (a repackaged zxing scanner module, not
 * served by any registry; own-written): darkens the screen outside the camera manager's framing
 * rect and draws a scan line moving down inside it.
 */
package com.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.client.android.camera.CameraManager;

public class AutoScannerView extends View {

    private static final long FRAME_DELAY_MS = 20;
    private static final int LINE_STEP_PX = 6;

    private final Paint mMaskPaint = new Paint();
    private final Paint mLinePaint = new Paint();
    private CameraManager mCameraManager;
    private int mLineOffset;

    public AutoScannerView(Context context) {
        this(context, null);
    }

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(0x60000000);
        mLinePaint.setColor(Color.GREEN);
        mLinePaint.setStrokeWidth(4);
    }

    public void setCameraManager(CameraManager cameraManager) {
        mCameraManager = cameraManager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCameraManager == null) {
            return;
        }
        Rect frame = mCameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, frame.top, mMaskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mMaskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mMaskPaint);
        canvas.drawRect(0, frame.bottom, width, height, mMaskPaint);
        if (frame.height() > 0) {
            mLineOffset = (mLineOffset + LINE_STEP_PX) % frame.height();
            float y = frame.top + mLineOffset;
            canvas.drawLine(frame.left, y, frame.right, y, mLinePaint);
            postInvalidateDelayed(FRAME_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
