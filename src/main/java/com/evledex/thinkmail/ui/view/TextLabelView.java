/*
 * Shows a row of equally wide text labels and keeps one of them selected. setLabels builds the
 * labels and tags each with its position. A click passes that tag to setSelIndex, which restyles
 * every label, records the index and tells the OnLabelChangeListener when the index has changed.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;

/**
 * 文字切换控件
 */
public class TextLabelView extends LinearLayout implements View.OnClickListener {
	
    /**
     * 当前选中的标签
     */
    private int mCurrentIndex = -1;
    /**
     * 标签切换监听
     */
    private OnLabelChangeListener mChangeListener;
	
	public TextLabelView(Context context,AttributeSet attr) {
		super(context,attr);
	}
	
	/**
	 * 设置标签文字
	 */
	public void setLabels(String[]	names){
		removeAllViews();
		// Width 0 with weight 1 splits the row evenly, and one params object is shared by all
		// labels. A null array just leaves the view empty.
		LinearLayout.LayoutParams	params =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		if(names!=null){
			for(int i=0;i<names.length;i++){
				TextView textView =new TextView(this.getContext());
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				textView.setBackgroundResource(R.drawable.bg_textlabel_selector);
				textView.setText(names[i]);
				textView.setGravity(Gravity.CENTER);
				//设置监听切换标签的点击监听
				textView.setOnClickListener(this);
				// onClick casts this tag back to Integer as the label's position, so it must stay
				// an Integer.
				textView.setTag(i);
				addView(textView, params);
			}
		}
	}
	
	/**
	 * 设置选中标签下标
	 */
	public void setSelIndex(int selIndex){
		int childCount = getChildCount();
		if(selIndex<0){
			selIndex = 0;
		}
		// Clamps into 0..childCount-1: with three labels, -2 becomes 0 and 7 becomes 2. With no
		// labels it ends at -1, and the method does nothing.
		if(selIndex>childCount-1){
			selIndex = childCount-1;
		}
		if(selIndex>=0){
			for(int index=0;index<childCount;index++){
				TextView	childView =(TextView)getChildAt(index);
				//将点击的位置设置为选中的
				if(selIndex==index){
					childView.setSelected(true);
					//选中时改变字体颜色
					childView.setTextColor(getResources().getColor(R.color.white));
				}else {
					childView.setTextColor(getResources().getColor(R.color.thread_item_color_1));
					childView.setSelected(false);
				}
			}
		
		// The first selection is only recorded, without calling the listener. After that the
		// listener hears only real changes, so clicking the already selected label again is
		// silent.
		if (mCurrentIndex == -1) {
            mCurrentIndex = selIndex;
        }
		if (mCurrentIndex != selIndex) {
            //设置 当前
            mCurrentIndex = selIndex;
            if (mChangeListener != null) {
                mChangeListener.onLabelChange(mCurrentIndex);
            }
        }
		}
	}
	
	public int getCurrentIndex(){
	    return mCurrentIndex;
	}

	@Override
	public void onClick(View v) {
		int index=(Integer)v.getTag();
		setSelIndex(index);
	}
	
	/**
     * 设置标签的监听
     */
    public void setOnLabelChangeListener(OnLabelChangeListener listener) {
        mChangeListener = listener;
    }
    
    /**
     * 标签切换监听
     */
    public interface OnLabelChangeListener {

        void onLabelChange(int selIndex);
    }

}
