/*
 * Shows a title that opens a popup list below itself when tapped; picking a row closes the popup
 * and hands the choice to a listener set by the caller. The view and its inner adapter share the
 * string list in mData, so every setData call notifies the adapter to refresh the popup.
 * Construction inflates the title layout, builds the popup once and registers this view as both
 * the click handler and the item-click handler.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.Arrays;
import java.util.List;

public class CustomDropDownView extends RelativeLayout implements View.OnClickListener,AdapterView.OnItemClickListener {
    
    private TextView mText;
    private ListView mListView;
    private SpinnerAdapter mAdapter;
    /**
     * Null until setData is called; the adapter then reports zero rows, so the popup opens empty.
     */
    private List<String> mData;
    private PopupWindow mPopupWindow;
    /**
     * Optional; while it is null, a selection only closes the popup.
     */
    private AdapterView.OnItemClickListener mItemClickListener;
    
    public CustomDropDownView(Context context) {
        super(context);
        init();
    }
    
    public CustomDropDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomDropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        LayoutInflater li = LayoutInflater.from(getContext());
        li.inflate(R.layout.custom_drowdow_view_layout, this);
        mText = (TextView)findViewById(R.id.title);
        initPopupWindow();
        setClickable(true);
        setOnClickListener(this);
    }
    
    private void initPopupWindow() {
        mListView = new ListView(getContext());
        mListView.setDivider(getResources().getDrawable(R.drawable.bg_spinner_divider));
        mAdapter = new SpinnerAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setFocusable(true);
        mListView.setFocusableInTouchMode(true);
        mListView.setOnItemClickListener(this);
        // The width is 150 passed through UICommon.dip2px, and the height follows the list
        // content.
        int width =  UICommon.dip2px(getContext(), 150);
        mPopupWindow = new PopupWindow(mListView, width, LayoutParams.WRAP_CONTENT, true);// 创建一个PopuWidow对象
        mPopupWindow.setTouchable(true);
        // Lets the popup react to touches outside its window; the fourth constructor argument
        // above already made it focusable.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_spinner_dropdown));
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mItemClickListener = l;
    }
    
    
    public void setTitle(String msg) {
        mText.setText(msg);
    }
    
    public void setData(List<String> data) {
        mData = data; 
        mAdapter.notifyDataSetChanged(); 
    }
    
    public void setData(String[] stringArray) {
        // Arrays.asList gives a fixed-size list backed by the caller's array, so later writes to
        // that array show through the list.
        mData = Arrays.asList(stringArray); 
        mAdapter.notifyDataSetChanged(); 
        
    }
    
    /**
     * Returns the same list the adapter reads, so callers can map a clicked position to its text.
     */
    public List<String> getData() {
        return mData;
    }
    
    @Override
    public void onClick(View v) {
        // The popup is anchored under the tapped view, which is always this view because only this
        // view registers the listener, and is shifted 10 px left and 5 px down.
        mPopupWindow.showAsDropDown(v, -10, 5);
    }
    
    private class SpinnerAdapter extends BaseAdapter {
        
        private LayoutInflater inflater;
        
        public SpinnerAdapter() {
          inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return mData!=null?mData.size():0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the string; callers read the text through
            // getData().get(position).
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row from select_spinner_drop without attaching it, so the
            // ListView can add the row itself.
            convertView = inflater.inflate(R.layout.select_spinner_drop, parent, false);
            String value = mData.get(position);
            TextView content = (TextView)convertView.findViewById(R.id.content);
            content.setText(value);
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissal runs before forwarding, so the listener sees the popup already closed; parent
        // is the popup's list, and position indexes mData.
        mPopupWindow.dismiss();
        if(mItemClickListener!=null) {
            mItemClickListener.onItemClick(parent, view, position, id);
        }
    }

}
