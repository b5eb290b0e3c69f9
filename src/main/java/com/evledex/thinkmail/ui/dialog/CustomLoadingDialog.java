/*
 * Shows a message beside an animated frame drawable. The text and back-key flag are stored at
 * construction and applied in onCreate, which also starts the animation.
 */
package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.R;

public class CustomLoadingDialog extends Dialog {
	private String msg;
	private TextView msgTextView;
	private ImageView loadingImageView;
	private boolean mCancelable;

	public CustomLoadingDialog(Context context) {
		// The one- and two-argument forms can be cancelled by the back key and by touching
		// outside.
		this(context, true);
	}
	
	public CustomLoadingDialog(Context context, String content) {
		this(context, true);
		this.msg = content;
	}

	public CustomLoadingDialog(Context context, boolean mCancelable) {
		super(context, R.style.MyDialog);
		this.mCancelable = mCancelable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_loading);
		this.setCanceledOnTouchOutside(false);// 屏蔽外把点击事件
		this.setCancelable(mCancelable);
		// Overrides the earlier false, so touching outside cancels exactly when the dialog is
		// cancelable.
		this.setCanceledOnTouchOutside(mCancelable);
		msgTextView = (TextView)findViewById(R.id.msg);
		loadingImageView = (ImageView)findViewById(R.id.loading);
		// With a null or empty msg, the layout's own text stays.
		if(!TextUtils.isEmpty(msg)){
			msgTextView.setText(msg);
		}
		loadingImageView.setBackgroundResource(R.drawable.dialog_loading);
		// The cast requires dialog_loading to be an animation drawable. start must follow
		// setBackgroundResource, which installs it.
		AnimationDrawable anim = (AnimationDrawable) loadingImageView.getBackground();
		anim.start();
	}

}
