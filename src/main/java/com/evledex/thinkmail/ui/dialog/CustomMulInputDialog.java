/*
 * Prompts for three text fields, named name, email and phone in the code, under a message with up
 * to two buttons. Constructors store the listeners, texts and flags. onCreate inflates the layout,
 * fills the first field from preInputText, applies one length limit to all three fields and wires
 * the buttons. Each button runs its caller listener and then dismisses unless isCustomeDismiss is
 * set. The per-field getters trim their text. The setters do nothing before onCreate, while the
 * getters and setInputSelectAll need the dialog to have been shown.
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

/**
 * 多个输入框对话框
 */
public class CustomMulInputDialog extends Dialog {

	private View.OnClickListener leftClick;
	private View.OnClickListener rightClick;
	private String leftTitle;
	private String rightTitle;
	private String strContent;
	private TextView content;
	private TextView div;
	private EditText inputTextName;
	private EditText inputTextEmail;
	private EditText inputTextPhone;
	private Button sure_btn;
	private Button cancel_btn;
	private boolean mCancelable;
	
	private int inputLength = 0;//0表示不限制长度
	/**
	 * When true, neither button closes the dialog, so the caller's listener must call dismiss
	 * itself, for example after checking the three fields.
	 */
	private boolean isCustomeDismiss = false;//是否有调用者开发者自己调用dialog dismiss 方法
	private String preInputText;

	public CustomMulInputDialog(Context context, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String content, String lefttitle,
			String righttitle) {
		this(context, leftClick, rightClick, content, lefttitle, righttitle,
				false);
	}

	/**
	 * two button with mulinput dialog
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
	public CustomMulInputDialog(Context context, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String content, String lefttitle,
			String righttitle, int inputLength, boolean isCustomeDismiss) {
		// Chains with cancelable false. The remaining fields are read only in onCreate, so they
		// apply when the dialog is first shown.
		this(context, leftClick, rightClick, content, lefttitle, righttitle,
				false);
		this.inputLength = inputLength;
		this.isCustomeDismiss = isCustomeDismiss;
	}
	
	public CustomMulInputDialog(Context context, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String content, String lefttitle,
			String righttitle, String preInputText) {
		this(context, leftClick, rightClick, content, lefttitle, righttitle,
				false);
		this.preInputText = preInputText;
	}

	public CustomMulInputDialog(Context context, View.OnClickListener leftClick,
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

	/**
	 * Affects only the first field, turning null into "" and selecting all of it on focus. Does
	 * nothing before onCreate.
	 */
	public void setEditText(String str) {
		if (TextUtils.isEmpty(str)) {
			str = "";
		}
		if (inputTextName != null) {
			inputTextName.setText(str);
			inputTextName.setSelectAllOnFocus(true);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_content_two_button_mulinput);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(mCancelable);
		content = (TextView) findViewById(R.id.content);
		content.setText(strContent);// set content
		div = (TextView) findViewById(R.id.div);
		// The divider is kept only when both titles are non-empty, that is, when both buttons are
		// visible.
		if (leftTitle == null || leftTitle.equalsIgnoreCase("")
				|| rightTitle == null || rightTitle.equalsIgnoreCase("")) {
			div.setVisibility(View.GONE);
		}
		inputTextName = (EditText) findViewById(R.id.input);
		inputTextEmail = (EditText) findViewById(R.id.input2);
		inputTextPhone = (EditText) findViewById(R.id.input3);
		// The prefill goes to the first field only. The other two keep whatever the layout gives
		// them.
		if (!TextUtils.isEmpty(preInputText)) {
			inputTextName.setText(preInputText);
		}
		//设置编辑框内容长度
		if(inputLength != 0){
			// A single limit covers all three fields, so for example 20 caps each of them at 20
			// characters.
			inputTextName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputLength) });
			inputTextEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputLength) });
			inputTextPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputLength) });
		}
		sure_btn = (Button) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it can still read all three fields.
				if(leftClick != null){
					leftClick.onClick(v);
			}
				if(!isCustomeDismiss){
					dismiss();
				}
			}
		});

		// A null or empty title hides the button.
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

	public String getInputTextName() {
		// Trims, so blank input returns "". The email and phone getters work the same way.
		return inputTextName.getText().toString().trim();
	}

	public void setInputTextName(String text) {
		// Null becomes "", so the field is cleared. Before onCreate the field is null and nothing
		// happens.
		if (TextUtils.isEmpty(text)) {
			text = "";
		}
		if (inputTextName != null) {
			inputTextName.setText(text);
		}
	}
	
	public String getInputTextEmail() {
		return inputTextEmail.getText().toString().trim();
	}

	public void setInputTextEmail(String text) {
		if (TextUtils.isEmpty(text)) {
			text = "";
		}
		if (inputTextEmail != null) {
			inputTextEmail.setText(text);
		}
	}
	
	public String getInputTextPhone() {
		return inputTextPhone.getText().toString().trim();
	}

	public void setInputTextPhone(String text) {
		if (TextUtils.isEmpty(text)) {
			text = "";
		}
		if (inputTextPhone != null) {
			inputTextPhone.setText(text);
		}
	}
	
	public void setInputSelectAll(){
		// Applies to the first field only and must follow onCreate.
		inputTextName.setSelectAllOnFocus(true);
	}
}
