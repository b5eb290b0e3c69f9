/*
 * Inflates the action bar layout into this RelativeLayout and keeps references to its R.id.home
 * button and R.id.title text, which each constructor sets through init.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;

/**
 * All three constructors call init, so the fields are set however the view is created.
 */
public class AccountsActionBarView extends RelativeLayout {

	ImageButton mTitleTextView;
	TextView mCountTextView;
	
	public AccountsActionBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AccountsActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public AccountsActionBarView(Context context) {
		super(context);
		init();
	}
	
	public void init()
	{
		// Because a root is passed, inflate attaches the layout as children and returns this view
		// itself.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.actionbar_view_layout, this);
		// The casts require the layout's views to match these types.
		mTitleTextView = (ImageButton) view.findViewById(R.id.home);
		mCountTextView = (TextView) view.findViewById(R.id.title);
	}
}
