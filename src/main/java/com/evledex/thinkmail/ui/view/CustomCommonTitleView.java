/*
 * Builds a title bar by inflating a layout into this RelativeLayout and keeping its title text
 * view, so callers can change the caption through setTitle. All three constructors run the same
 * inflation, so the bar works whether it is created in code or from XML.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;

public class CustomCommonTitleView extends RelativeLayout {
    
    private TextView mTitleText;
    private RelativeLayout mTopbar;
    
    public CustomCommonTitleView(Context context, AttributeSet attrs) {
    	
        super(context, attrs);
        init();
    }
    
    public CustomCommonTitleView(Context context, AttributeSet attrs, int defStyle) {
    	
        super(context, attrs, defStyle);
        init();
    }

    public  CustomCommonTitleView(Context context) {
    	
        super(context);
        init();
    }
    
    private void init(){
       LayoutInflater li = LayoutInflater.from(getContext());
       // Passing this as the root attaches the inflated layout as a child, so the lookups below
       // search this view's own tree.
       View view =  li.inflate(R.layout.custom_commontitle_view_layout, this);
       mTitleText = (TextView)view.findViewById(R.id.title);
       mTopbar =  (RelativeLayout)view.findViewById(R.id.select_topbar);
    }
    
    public void setTitle(String msg) {
        mTitleText.setText(msg);
    }
    
}
