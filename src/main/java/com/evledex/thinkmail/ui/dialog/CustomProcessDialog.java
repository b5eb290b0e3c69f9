/*
 * Shows a progress message that is stored at construction and put into the layout's
 * progress_message view in onCreate. The class offers no way to change the message afterwards.
 */
package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.evledex.thinkmail.R;

/**
 * loading进度对话框
 *
 */
public class CustomProcessDialog extends Dialog {

	private TextView content;
	private String strContent;

	private boolean mCancelable;

	public CustomProcessDialog(Context context, String content) {
		// The two-argument form can be cancelled by the back key, but touching outside never
		// cancels, because onCreate disables that regardless of the flag.
		this(context, content, true);
	}

	public CustomProcessDialog(Context context, String content, boolean mCancelable) {
		super(context, R.style.MyDialog);
		this.strContent = content;
		this.mCancelable = mCancelable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.process_layout);
		this.setCanceledOnTouchOutside(false);// 屏蔽外把点击事件
		this.setCancelable(mCancelable);
		content = (TextView) findViewById(R.id.progress_message);
		content.setText(strContent);// set content

	}

}
