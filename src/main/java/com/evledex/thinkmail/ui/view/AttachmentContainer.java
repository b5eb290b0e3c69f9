/*
 * A LinearLayout whose addAttachmentForThread adds a child view and then calls an optional
 * listener, so its owner learns about each attachment view added that way.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AttachmentContainer extends LinearLayout {
	public static interface OnAddAttachmentForThreadListener {
		void onAddAttachment();
	}

	/**
	 * May be null. Then children are added without any notification.
	 */
	OnAddAttachmentForThreadListener mOnAddAttachmentForThreadListener;

	public void setOnAddAttachmentForThreadListener(OnAddAttachmentForThreadListener onAddAttachmentForThreadListener) {
		mOnAddAttachmentForThreadListener = onAddAttachmentForThreadListener;
	}

	public AttachmentContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AttachmentContainer(Context context) {
		super(context);
	}

	public void addAttachmentForThread(View child) {
		// Adding before the callback means the listener already sees the new child, for example in
		// getChildCount().
		addView(child);
		if (mOnAddAttachmentForThreadListener != null) {
			mOnAddAttachmentForThreadListener.onAddAttachment();
		}
	}

}
