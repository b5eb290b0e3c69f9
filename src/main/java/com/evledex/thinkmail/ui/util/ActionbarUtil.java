/*
 * Static helpers that read layout facts from the system: the status bar height, taken from the
 * window's visible frame or else from the framework dimension resource, and the framework's own
 * action bar container, looked up by resource name.
 */
package com.evledex.thinkmail.ui.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 标题栏相关: 状态栏高度, 查找 ActionBar 容器
 */
public class ActionbarUtil {

	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Once the window is laid out, the visible frame's top edge equals the space the status
		// bar takes; before that the frame can be empty, so a top of 0 falls through to the
		// resource lookup.
		if (frame.top > 0) {
			return frame.top;
		}
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the framework has no such resource, and the method then
		// reports 0 instead of throwing.
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 系统 ActionBar 的容器 (没有 ActionBarSherlock 的容器时使用)
	 */
	public static View findActionBarContainer(Activity activity) {
		int id = activity.getResources().getIdentifier("action_bar_container", "id", "android");
		// Returns null both when the id is absent and when the decor view holds no such child.
		return id > 0 ? activity.getWindow().getDecorView().findViewById(id) : null;
	}
}
