/*
 * An EditText for entering attendees that takes its look from the theme's autocomplete text view
 * style, offers Next as its IME action and holds a public reference to a ComposeRelativeLayout.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class AttendeesEditor extends EditText
{
	public static final String TAG = "RecipientsEditor";

	public ComposeRelativeLayout layout;

	public AttendeesEditor(Context context, AttributeSet attrs)
	{
		super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
		setImeOptions(EditorInfo.IME_ACTION_NEXT);
	}

	public void setLayout(ComposeRelativeLayout layout)
	{
		this.layout = layout;
	}

}
