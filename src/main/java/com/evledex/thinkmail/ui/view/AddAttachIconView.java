/*
 * A clickable frame with one centered label that shows how many attachments there are. A count of
 * zero or less gives empty text on the "add attachment" icon. A positive count shows the number on
 * a "has attachment" background that Common.getDrawable picks from two drawables.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.setting.skin.Common;

public class AddAttachIconView extends FrameLayout {
	private ImageView img;
	private TextView text;

	public AddAttachIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// Starts in the "no attachments" state so the background is set before any count arrives.
		setAttachCount(0);
	}

	private void init() {
		// Create the label
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		text = new TextView(getContext());
		text.setBackgroundResource(R.drawable.ic_add_attachment);
		// The color resource is chosen by Common.getDrawable from two candidates, the same call
		// used for the background.
		text.setTextColor(getResources().getColor(Common.getDrawable(R.color.text_blue_color, R.color.setting_green_text)));
		// The text size is 8 sp, small enough for the number to sit inside the icon.
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		addView(text, params);
		setClickable(true);
	}

	public void setAttachCount(int count) {
		if (count > 0) {
			text.setText(String.valueOf(count));
			// For example, a count of 3 shows "3" on the background picked by Common.getDrawable.
			text.setBackgroundResource(Common.getDrawable(R.drawable.ic_has_attachment, R.drawable.ic_has_attachment_purple));
		} else {
			text.setText("");
			text.setBackgroundResource(R.drawable.ic_add_attachment);
		}
	}
}
