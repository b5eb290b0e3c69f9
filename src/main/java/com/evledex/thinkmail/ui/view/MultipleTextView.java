/*
 * Shows how many contacts are selected: at zero it shows gray text and is disabled, and otherwise
 * it is enabled in a color chosen by the current theme.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.setting.skin.Common;

public class MultipleTextView extends TextView {

	public MultipleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	/**
	 * 
	 * Desc   选择条目改变回调  更改文本show
	 * @param selNum  选择的数量
	 * @return void
	 */
	public void selNumChange(int selNum,boolean isAddAttach){
		// For selNum 3 the contact_select string is formatted with 3; the color and enabled state
		// are then set from the same number.
		String num = getResources().getString(R.string.contact_select, selNum);
		setText(num);
		if (selNum == 0) {
			this.setTextColor(Color.parseColor("#b3b3b3"));
			this.setEnabled(false);
		} else {
			// The purple theme uses the setting_green_text color resource, and every other theme
			// uses a fixed color.
			if(Common.THEME_COLOR == R.style.theme_purple){
				setTextColor(getResources().getColor(R.color.setting_green_text));
			}else{
				this.setTextColor(Color.parseColor("#43b2f4"));
			}
			this.setEnabled(true);
		}
	}
}
