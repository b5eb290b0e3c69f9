/*
 * A tab made of one centred 14 sp TextView that fills it; setText sets the label, and setSelected
 * makes the label white when selected and black otherwise.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;

public class TabIndicateView extends RelativeLayout {
	private TextView mText;
	public TabIndicateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView();
	}
	
	/**
	 * This no-argument helper builds the label and attaches it through addView(View,
	 * LayoutParams).
	 */
	private void addView(){
		  mText=new TextView(getContext());
		  RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
					 RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT
			  );		 
		  mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		  mText.setGravity(Gravity.CENTER);
		  mText.setFocusable(true);
		  mText.setFocusableInTouchMode(true);
		  // The label copies this tab's pressed and selected state, so its state-dependent
		  // drawables follow the tab.
		  mText.setDuplicateParentStateEnabled(true);
		  mText.setTextColor(getResources().getColor(R.color.black));
		  addView(mText,lp);
		  
	}
	
	
	public void setText(String text){
		mText.setText(text);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if(selected)
		mText.setTextColor(getResources().getColor(R.color.white));
		else
		mText.setTextColor(getResources().getColor(R.color.black));
	}
	
}
