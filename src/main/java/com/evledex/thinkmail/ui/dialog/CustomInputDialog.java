/*
 * Shows a modal prompt with a message, one EditText and up to two buttons. Every constructor ends
 * in the cancelable one, which stores the listeners, texts and back-key flag. onCreate then
 * inflates the layout, applies the prefill text and the optional length limit, and wires the
 * buttons. Each button runs its caller listener and then dismisses the dialog, unless
 * isCustomeDismiss hands that job to the caller. The EditText exists only after onCreate, so
 * setters called before show are ignored and the getters need the dialog to have been shown.
 */
package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evledex.thinkmail.R;

public class CustomInputDialog extends Dialog {

	private View.OnClickListener leftClick;
	private View.OnClickListener rightClick;
	private String leftTitle;
	private String rightTitle;
	private String strContent;
	private TextView content;
	private TextView div;
	private EditText inputText;
	private Button sure_btn;
	private Button cancel_btn;
	private boolean mCancelable;
	
	private int inputLength = 0;//0表示不限制长度
	/**
	 * When true, neither button closes the dialog, so the caller's listener must call dismiss
	 * itself, for example only after it has checked getInputText.
	 */
	private boolean isCustomeDismiss = false;//是否有调用者开发者自己调用dialog dismiss 方法
	private String preInputText;

	public CustomInputDialog(Context context, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String content, String lefttitle,
			String righttitle) {
		this(context, leftClick, rightClick, content, lefttitle, righttitle,
				false);
	}

	/**
	 * two button with input dialog
	 * 
	 * @param context
	 * @param leftClick
	 * @param rightClick
	 * @param content
	 * @param lefttitle
	 * @param righttitle
	 * @param inputLength
	 * @param isCustomeDismiss
	 */
	public CustomInputDialog(Context context, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String content, String lefttitle,
			String righttitle, int inputLength, boolean isCustomeDismiss) {
		// Chains with cancelable false, then overrides the defaults. These fields are read only in
		// onCreate, so they take effect when the dialog is first shown.
		this(context, leftClick, rightClick, content, lefttitle, righttitle,
				false);
		this.inputLength = inputLength;
		this.isCustomeDismiss = isCustomeDismiss;
	}
	
	public CustomInputDialog(Context context, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String content, String lefttitle,
			String righttitle, String preInputText) {
		this(context, leftClick, rightClick, content, lefttitle, righttitle,
				false);
		this.preInputText = preInputText;
	}

	public CustomInputDialog(Context context, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String content, String lefttitle,
			String righttitle, boolean mCancelable) {
		super(context, R.style.MyDialog);
		// set Click Listener
		this.leftClick = leftClick;
		this.rightClick = rightClick;
		this.strContent = content;
		this.leftTitle = lefttitle;
		this.rightTitle = righttitle;
		this.mCancelable = mCancelable;

	}

	public void setEditText(String str) {
		// Null and empty both become "", so the field is cleared rather than left unchanged.
		if (TextUtils.isEmpty(str)) {
			str = "";
		}
		// inputText is null until onCreate, so a call before the dialog is shown does nothing.
		if (inputText != null) {
			inputText.setText(str);
			inputText.setSelectAllOnFocus(true);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_content_two_button_input);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(mCancelable);
		content = (TextView) findViewById(R.id.content);
		content.setText(strContent);// set content
		div = (TextView) findViewById(R.id.div);
		// The divider between the buttons is kept only when both titles are non-empty, that is,
		// when both buttons stay visible.
		if (leftTitle == null || leftTitle.equalsIgnoreCase("")
				|| rightTitle == null || rightTitle.equalsIgnoreCase("")) {
			div.setVisibility(View.GONE);
		}
		inputText = (EditText) findViewById(R.id.input);
		if (!TextUtils.isEmpty(preInputText)) {
			inputText.setText(preInputText);
		}
		//设置编辑框内容长度
		if(inputLength != 0){
			inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputLength) });
		}
		sure_btn = (Button) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it can still read getInputText.
				if(leftClick != null){
					leftClick.onClick(v);
			}
				if(!isCustomeDismiss){
					dismiss();
				}
			}
		});

		// A null or empty title hides the button. If both are empty and the dialog was built
		// non-cancelable, only a call to dismiss can close it.
		if (leftTitle != null && !leftTitle.equalsIgnoreCase("")) {
			sure_btn.setText(leftTitle);// set button content
		} else {
			sure_btn.setVisibility(View.GONE);
		}
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rightClick != null){
					rightClick.onClick(v);
				}
				if(!isCustomeDismiss){
					dismiss();
				}
			}
		});
		if (rightTitle != null && !rightTitle.equalsIgnoreCase("")) {
			cancel_btn.setText(rightTitle);
		} else {
			cancel_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Trims surrounding whitespace, so "  abc " gives "abc" and blank input gives "". Needs
	 * onCreate to have run.
	 */
	public String getInputText() {
		return inputText.getText().toString().trim();
	}

	public void setInputText(String text) {
		if (TextUtils.isEmpty(text)) {
			text = "";
		}
		if (inputText != null) {
			inputText.setText(text);
		}
	}
	
	public void setInputSelectAll(){
		inputText.setSelectAllOnFocus(true);
	}

	/**
	 * 为editText设置内容提示
	 * 
	 * @param hint
	 */
	public void setTextHint(String hint) {
		inputText.setHint(hint);
	}
	
}
