/*
 * Shows a subtitle, a scrollable message and up to two buttons; each button runs its listener, if
 * one is given, and then dismisses. A button with a null or empty title is hidden, and the divider
 * stays only when both titles are set. Cancelable defaults to true and controls both the back key
 * and touches outside.
 */
package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evledex.thinkmail.R;

public class CustomContentDialog2 extends Dialog{
	private Button sure_btn;
	private Button cancel_btn;
	private TextView div;
	private View.OnClickListener leftClick;
	private View.OnClickListener rightClick;
	private String strContent;
	private String title;
	private String leftTitle;
	private String rightTitle;
	/**
	 * The initial true is always overwritten, because both constructors end in the full one.
	 */
	private boolean mCancelable = true;
	private TextView content;
	private TextView subtitle;
	public CustomContentDialog2(Context context,View.OnClickListener leftClick,View.OnClickListener rightClick,String content,String title,String lefttitle,String righttitle) {
		// Defaults to cancelable, so back and outside touches close the dialog.
		this(context, leftClick, rightClick, content, title, lefttitle, righttitle, true);
	}
	public CustomContentDialog2(Context context,View.OnClickListener leftClick,View.OnClickListener rightClick,String content,String title,String lefttitle,String righttitle,boolean cancelable) {
		super(context,R.style.MyDialog);
		this.leftClick = leftClick;
		this.rightClick = rightClick;
		this.strContent = content;
		this.title = title;
		this.leftTitle = lefttitle;
		this.rightTitle = righttitle;
		this.mCancelable = cancelable;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_content_two_button2);
		// One flag rules both closing paths: with false, only the buttons dismiss the dialog.
		this.setCanceledOnTouchOutside(mCancelable);
		this.setCancelable(mCancelable);
		content = (TextView) super.findViewById(R.id.content);
		content.setText(strContent);
		subtitle = (TextView)super.findViewById(R.id.subtitle);
		subtitle.setText(title);
		// Lets the content scroll inside its own TextView when the text is taller than the view.
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		div = (TextView) super.findViewById(R.id.div);
	    // The divider is hidden if either title is null or empty, because then at most one button
	    // remains.
	    if(leftTitle == null || leftTitle.equalsIgnoreCase("") ||
	    		rightTitle == null || rightTitle.equalsIgnoreCase("")){
	    	div.setVisibility(View.GONE);
	    }
		sure_btn = (Button) super.findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The listener runs before dismiss; a null listener makes the button only close
				// the dialog.
				if(leftClick != null)
					leftClick.onClick(v);
				CustomContentDialog2.this.dismiss();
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
				// As for the left button, the dialog closes after the listener whether or not one
				// was given.
				if(rightClick != null)
					rightClick.onClick(v);
				CustomContentDialog2.this.dismiss();
			}
			
		});
		// An empty or null right title hides the button instead of showing it with its layout
		// text.
		if(rightTitle != null && !rightTitle.equalsIgnoreCase(""))
			cancel_btn.setText(rightTitle);
		else
			cancel_btn.setVisibility(View.GONE);
	}
}
