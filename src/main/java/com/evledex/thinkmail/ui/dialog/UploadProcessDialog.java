/*
 * Shows a progress message in process_layout, set at construction and applied in onCreate.
 * setContent can replace the text while the dialog is showing.
 */
package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.evledex.thinkmail.R;

/**
 * 上传附件upload
 *
 */
public class UploadProcessDialog extends Dialog {

	private TextView content;
	private String strContent;

	private boolean mCancelable;

	public UploadProcessDialog(Context context, String content) {
		this(context, content, true);
	}

	public UploadProcessDialog(Context context, String content, boolean mCancelable) {
		super(context, R.style.MyDialog);
		this.strContent = content;
		this.mCancelable = mCancelable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.process_layout);
		this.setCanceledOnTouchOutside(false);// 屏蔽外把点击事件
		// The flag governs only the back key. Touching outside is always disabled.
		this.setCancelable(mCancelable);
		content = (TextView) findViewById(R.id.progress_message);
		content.setText(strContent);// set content

	}
	public void setContent(String content){
		// content is assigned in onCreate, so this must be called after the dialog has been shown.
		this.content.setText(content);
	}

}
