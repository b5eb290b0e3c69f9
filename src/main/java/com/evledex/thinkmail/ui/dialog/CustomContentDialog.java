/*
 * Shows a message with up to two buttons, and each button runs its listener, if one is given, and
 * then always dismisses the dialog. A button whose title is null or empty is hidden, and the
 * divider appears only when both titles are present. Touching outside never closes the dialog; the
 * back key closes it only when cancelable is true, and the shorter constructor passes false.
 */
package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evledex.thinkmail.R;

public class CustomContentDialog extends Dialog{
	private Button sure_btn;
	private Button cancel_btn;
	private TextView div;
	private View.OnClickListener leftClick;
	private View.OnClickListener rightClick;
	private String strContent;
	private String leftTitle;
	private String rightTitle;
	private boolean mCancelable;
	private TextView content;
	public CustomContentDialog(Context context,View.OnClickListener leftClick,View.OnClickListener rightClick,String content,String lefttitle,String righttitle) {
		// Defaults to not cancelable, so only a button closes the dialog.
		this(context, leftClick, rightClick, content, lefttitle, righttitle, false);
	}
	public CustomContentDialog(Context context,View.OnClickListener leftClick,View.OnClickListener rightClick,String content,String lefttitle,String righttitle,boolean cancelable) {
		super(context,R.style.MyDialog);
		this.leftClick = leftClick;
		this.rightClick = rightClick;
		this.strContent = content;
		this.leftTitle = lefttitle;
		this.rightTitle = righttitle;
		this.mCancelable = cancelable;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_content_two_button);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(mCancelable);
		content = (TextView) super.findViewById(R.id.content);
		content.setText(strContent);
		div = (TextView) super.findViewById(R.id.div);
	    // For example, a left title "OK" with a null right title leaves a single button and hides
	    // the divider; equalsIgnoreCase("") matches only the empty string.
	    if(leftTitle == null || leftTitle.equalsIgnoreCase("") ||
	    		rightTitle == null || rightTitle.equalsIgnoreCase("")){
	    	div.setVisibility(View.GONE);
	    }
		sure_btn = (Button) super.findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it sees the dialog still showing; with a
				// null listener the button only closes it.
				if(leftClick != null)
					leftClick.onClick(v);
				CustomContentDialog.this.dismiss();
			}
			
		});
		if(leftTitle != null && !leftTitle.equalsIgnoreCase("")){
			sure_btn.setText(leftTitle);
		}else{
			sure_btn.setVisibility(View.GONE);
		}
		cancel_btn = (Button) super.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same order as the left button: the listener first, then dismiss.
				if(rightClick != null)
					rightClick.onClick(v);
				CustomContentDialog.this.dismiss();
			}
			
		});
		// The button keeps its layout text only when this title is non-empty, and is otherwise
		// hidden.
		if(rightTitle != null && !rightTitle.equalsIgnoreCase(""))
			cancel_btn.setText(rightTitle);
		else
			cancel_btn.setVisibility(View.GONE);
	}
}
