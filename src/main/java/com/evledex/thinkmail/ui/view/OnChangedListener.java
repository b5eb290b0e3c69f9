/*
 * Receives a SlipButton's new on/off state and the index given when the listener was set.
 */
package com.evledex.thinkmail.ui.view;

/**
 * 开关状态改变回调 (SlipButton)
 */
public interface OnChangedListener {
	void OnChanged(boolean CheckState, int index);
}
