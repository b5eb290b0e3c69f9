/*
 * Base click listener that drops rapid repeat clicks and passes the accepted ones to
 * onClickAvoidForce.
 */
package com.evledex.thinkmail.ui.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击: 锁定时间内的重复点击被忽略
 */
public abstract class OnClickAvoidForceListener implements View.OnClickListener {

	private long mLockTime = 500;
	private long mLastClick = 0;

	public void setLockTime(long lockTime) {
		mLockTime = lockTime;
	}

	/**
	 * onClick is final so subclasses cannot skip the filter; they implement onClickAvoidForce
	 * instead.
	 */
	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// The window counts from the last accepted click: with 500ms, clicks at 1000, 1300 and
		// 1600 run the first, drop the second and run the third; the zero check lets the very
		// first click through.
		if (mLastClick != 0 && now - mLastClick < mLockTime) {
			return;
		}
		mLastClick = now;
		onClickAvoidForce(v);
	}

	public abstract void onClickAvoidForce(View v);
}
