/*
 * Stand-in for com.zxing.client.android.BaseCaptureActivity (a repackaged zxing scanner module,
 * not served by any registry; own-written). It extends the SwipeBackLayout stand-in's
 * SwipeBackActivity, as the app's scanner screen needs. The camera and the decoder are a device:
 * the preview is opened on the subclass's SurfaceView while the screen is resumed, and a decoded
 * code reaches the subclass through dealDecode; nothing decodes frames here.
 */
package com.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zxing.Result;
import com.zxing.client.android.camera.CameraManager;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseCaptureActivity extends SwipeBackActivity implements SurfaceHolder.Callback {

    private static final long VIBRATE_DURATION_MS = 200L;
    private static final int BEEP_DURATION_MS = 150;

    protected CameraManager cameraManager;

    private boolean mHasSurface;
    private ToneGenerator mBeep;

    /** The view that shows the camera preview. */
    public abstract SurfaceView getSurfaceView();

    /** A decoded code (null when decoding failed), its image and the image's scale. */
    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            if (mHasSurface) {
                startCamera(holder);
            } else {
                holder.addCallback(this);
            }
        }
    }

    @Override
    protected void onPause() {
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        if (!mHasSurface) {
            SurfaceView surfaceView = getSurfaceView();
            if (surfaceView != null) {
                surfaceView.getHolder().removeCallback(this);
            }
        }
        super.onPause();
    }

    private void startCamera(SurfaceHolder holder) {
        if (!cameraManager.isOpen()) {
            cameraManager.openDriver(holder);
        }
        cameraManager.startPreview();
    }

    /** Looks for a code again, after a result was dealt with. */
    public void reScan() {
        if (cameraManager != null && cameraManager.isOpen()) {
            cameraManager.startPreview();
        }
    }

    public void playBeepSoundAndVibrate() {
        try {
            if (mBeep == null) {
                mBeep = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            mBeep.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
        } catch (RuntimeException e) {
            // no audio output: the vibration still tells
        }
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    @Override
    protected void onDestroy() {
        if (mBeep != null) {
            mBeep.release();
            mBeep = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            if (cameraManager != null) {
                startCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }
}
