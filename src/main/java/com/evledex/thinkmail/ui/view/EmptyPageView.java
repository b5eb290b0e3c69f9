/*
 * Shows an empty-page message by inflating page_empty_layout, setting its text from a string or a
 * string resource, and adding it as a child of this LinearLayout. The three framework-style
 * constructors pass null, which selects the String overload of init, so those instances show no
 * message; only the String and int constructors supply text.
 */
package com.evledex.thinkmail.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;

@TargetApi(11)
public class EmptyPageView extends LinearLayout{

	 public EmptyPageView(Context context) {
			super(context);
			init(context, null);
	 }
	
	 public EmptyPageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context, null);
	 }
	 
	 public EmptyPageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context, null);
	 }
	 
	 public EmptyPageView(Context context, String msg) {
			super(context);
			init(context, msg);
	 }
	 
	 public EmptyPageView(Context context, int msg) {
			super(context);
			init(context, msg);
	 }
	 
	 private void init(Context context, String msg){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated without a parent and then attached through addView below.
			LinearLayout l = (LinearLayout)inflater.inflate(R.layout.page_empty_layout, null);
			TextView text = (TextView)l.findViewById(R.id.tv_page_empty);
			text.setText(msg);
			addView(l);
		}
	 
	 	private void init(Context context, int msgResId){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout l = (LinearLayout)inflater.inflate(R.layout.page_empty_layout, null);
			TextView text = (TextView)l.findViewById(R.id.tv_page_empty);
			// msgResId is looked up as a string resource by setText, and setText throws if that
			// resource does not exist.
			text.setText(msgResId);
			addView(l);
		}
}
