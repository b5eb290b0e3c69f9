/*
 * Top bar for a selection screen: it inflates a layout holding a left "select all" text, a centred
 * title and an image, then lets callers set their text or picture and attach click handlers. The
 * handlers go straight onto the child views, so a tap on the text or on the image reaches its
 * listener, while the rest of the bar has no listener attached.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;

public class CustomSelectActionView extends RelativeLayout {
    
    private TextView mTitleText;
    private TextView mLeftText;
    private ImageView mImage;
    private RelativeLayout mTopbar;
    
    public CustomSelectActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CustomSelectActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public  CustomSelectActionView(Context context) {
        super(context);
        init();
    }
    
    private void init(){
       LayoutInflater li = LayoutInflater.from(getContext());
       View view =  li.inflate(R.layout.custom_select_view_layout, this);
       mLeftText = (TextView)view.findViewById(R.id.allSelect);
       mTitleText = (TextView)view.findViewById(R.id.title);
       mImage = (ImageView)view.findViewById(R.id.img);
       mTopbar =  (RelativeLayout)view.findViewById(R.id.select_topbar);
    }
    
    public void setSelectAllTitle(String msg) {
        mLeftText.setText(msg);
    }
    
    /**
     * resId names a string resource, which the TextView resolves itself.
     */
    public void setSelectAllTitle(int resId) {
        mLeftText.setText(resId);
    }
    
    public void setTitle(String msg) {
        mTitleText.setText(msg);
    }
    
    public void setImageDrawable(int res) {
        mImage.setImageResource(res);
    }
    
    /**
     * Replaces any earlier listener on the left text, and passing null detaches it.
     */
    public void setAllSelect(View.OnClickListener l) {
        mLeftText.setOnClickListener(l);
    }
    
    /**
     * The image serves as the close control; its picture is chosen through setImageDrawable.
     */
    public void setCloseAction(View.OnClickListener l) {
        mImage.setOnClickListener(l);
    }
}
