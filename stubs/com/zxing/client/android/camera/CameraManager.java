/*
 * Stand-in for com.zxing.client.android.camera.CameraManager (a repackaged zxing scanner module,
 * not served by any registry; own-written). The camera is a device: this stand-in only keeps
 * whether the preview is open and where the scanning frame lies on the screen.
 */
package com.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

public final class CameraManager {

    private final Context mContext;
    private SurfaceHolder mHolder;
    private boolean mPreviewing;

    public CameraManager(Context context) {
        mContext = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) {
        mHolder = holder;
    }

    public synchronized boolean isOpen() {
        return mHolder != null;
    }

    public synchronized void closeDriver() {
        stopPreview();
        mHolder = null;
    }

    public synchronized void startPreview() {
        mPreviewing = isOpen();
    }

    public synchronized void stopPreview() {
        mPreviewing = false;
    }

    public synchronized boolean isPreviewing() {
        return mPreviewing;
    }

    /** A centered square of 5/8 of the screen's shorter side, where codes are looked for. */
    public synchronized Rect getFramingRect() {
        // Made anew on every call and never null; zxing's version returns null until the camera is
        // open, then caches the rect.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
        int left = (metrics.widthPixels - size) / 2;
        int top = (metrics.heightPixels - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }
}
