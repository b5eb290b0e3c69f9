/*
 * Relays screen-on and screen-off broadcasts to one listener. requestScreenStateUpdate sets the
 * listener, registers the receiver and reports the current state at once. stopScreenStateUpdate
 * unregisters the receiver and drops the listener, so each request needs one stop on the same
 * context.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 屏幕亮/灭的监听: 注册 SCREEN_ON / SCREEN_OFF 广播, 并立即报告当前状态
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenStateChange(boolean isScreenOn);
	}

	private final Context mContext;
	private ScreenStateListener mListener;
	private boolean mRegistered;

	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive after a stop find no listener and are dropped.
			if (mListener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mListener.onScreenStateChange(true);
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mListener.onScreenStateChange(false);
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen-on and screen-off broadcasts reach only receivers registered in code, not
		// receivers declared in the manifest.
		mContext.registerReceiver(mScreenReceiver, filter);
		mRegistered = true;
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			// Reports the state right away, since a broadcast comes only at the next change.
			// isInteractive is true while the screen is on.
			listener.onScreenStateChange(pm.isInteractive());
		}
	}

	public void stopScreenStateUpdate() {
		// Unregistering a receiver that is not registered throws, so the flag guards against
		// repeat calls.
		if (mRegistered) {
			mContext.unregisterReceiver(mScreenReceiver);
			mRegistered = false;
		}
		mListener = null;
	}
}
