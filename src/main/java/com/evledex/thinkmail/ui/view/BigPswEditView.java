/*
 * Numeric password field: the constructor forces the input type after super, so it overrides any
 * inputType given in XML and shows a digit keyboard with masked text.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 数字密码输入框 (大号, 密码掩码)
 */
public class BigPswEditView extends EditText {

	public BigPswEditView(Context context) {
		this(context, null);
	}

	public BigPswEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}
}
