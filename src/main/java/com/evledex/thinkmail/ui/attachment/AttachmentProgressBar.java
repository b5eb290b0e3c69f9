/*
 * Compound view that inflates the attachment_progressbar layout into this LinearLayout and keeps
 * references to its two inner layouts, progress1 and progress2. All three constructors end in
 * initView, so inflation happens however the view is created, whether from code or from XML.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evledex.thinkmail.R;

public class AttachmentProgressBar extends LinearLayout {
	
	private Context context;
	private LayoutInflater mLayoutInflater;
	private View view;
	private LinearLayout progress1;
	private int progress1Width;
	private LinearLayout.LayoutParams params2 = null;
	private LinearLayout progress2;
	private int progress2Width;
	private LinearLayout.LayoutParams params1 = null;
	
	public AttachmentProgressBar(Context context) {
        this(context, null);
    }

    public AttachmentProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's own params are dropped and the
        // fill-width, wrap-height params given to addView apply instead.
        view = mLayoutInflater.inflate(R.layout.attachment_progressbar, null, false);
        progress1 = (LinearLayout) view.findViewById(R.id.progress1);
        progress2 = (LinearLayout) view.findViewById(R.id.progress2);
        
        addView(view,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }
    
    public void setProgress(int pro){
    	
    }
}
