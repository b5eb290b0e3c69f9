/*
 * Shows a dropdown list of DataItem entries in a PopupWindow, where each row has a checkbox,
 * content text and a count, and tapping a row flips that item's select flag. The constructor
 * builds a ListView backed by the inner DataAdapter. Both the rows and the click handler read the
 * same list given to setData. The caller passes the list with setData, opens the popup under an
 * anchor with showPopup, and gets the tapped position through OnMoreItemClickListener after the
 * flag has changed and the popup has closed.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.search.DataItem;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.List;

public class MorePopupWindow<T extends DataItem> implements AdapterView.OnItemClickListener {
	/**
	 * Holds the caller's own list reference. It is null until setData runs, and while it is null
	 * the adapter reports zero rows and clicks do nothing.
	 */
	private List<T> mList;
	private DataAdapter mAdapter;
	

	private PopupWindow mPopupWindow;
	private Context mContext;
	
	private ListView mListView;

	private OnMoreItemClickListener listener;
	
	public MorePopupWindow(Context context){
		mContext = context;

		mAdapter = new DataAdapter();

		mListView = new ListView(context);
		mListView.setDivider(mContext.getResources().getDrawable(R.color.divide_color));
		
		mListView.setBackgroundResource(R.drawable.bg_more_popup);
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

		// Width is 160dp converted to pixels and height wraps the rows; the last argument makes
		// the popup focusable, so it takes input while open.
		mPopupWindow = new PopupWindow(mListView, UICommon.dip2px(mContext, 160),ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.activity_background));
		// Setting this together with the background drawable above lets a touch outside the popup
		// dismiss it.
		mPopupWindow.setOutsideTouchable(true);
	}
	
	public void setData(List<T> data) {
		// Only the reference is stored, so later edits the caller makes to the same list appear
		// after updateData.
		mList = data;
		mAdapter.notifyDataSetChanged();
	}
	
	public void updateData() {
		mAdapter.notifyDataSetChanged();
	}
	
	public List<T> getData() {
		return mList;
	}
	public void showPopup(View view) {
		// Places the popup below the anchor, shifted down by 2dp.
		mPopupWindow.showAsDropDown(view, 0, UICommon.dip2px(mContext,2));
	}
	
	/**
	 * 处理item点击
	 * @param listener
	 */
	public void setOnMoreItemListenerClickListener(OnMoreItemClickListener listener){
		this.listener = listener;
	}

	public interface OnMoreItemClickListener {
		void onMoreItemClick(int position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mList != null) {
			T item = mList.get(position);
			// Flips the flag on the shared item itself, so the caller's list already holds the new
			// state when the listener runs.
			item.select = !item.select;

			CheckBox cb = (CheckBox)view.findViewById(R.id.checkbox);
			if (cb != null) {
				cb.setChecked(!cb.isChecked());
			}

			// Rebuilds every row from the select flags, so checkbox and text colors match the
			// toggled state.
			mAdapter.notifyDataSetChanged();
			
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			
			// Runs after the popup has closed; position is the index into the list passed to
			// setData.
			if(listener != null){
				listener.onMoreItemClick(position);
			}
		}
	}

	private class DataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the item; callers read the item through getData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only called for positions below getCount, so mList is non-null here.
			T item = mList.get(position);
			View view = LayoutInflater.from(mContext).inflate(R.layout.more_list_item_layout, parent, false);
			CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
			TextView contentText = (TextView) view.findViewById(R.id.content_text);
			TextView countText = (TextView) view.findViewById(R.id.count_text);

			// A selected row shows a checked box and both texts in the blue color; any other row
			// is unchecked and uses the indicate color.
			if (item.select) {
				cb.setChecked(true);
				contentText.setTextColor(mContext.getResources().getColor(R.color.text_blue_color));
				countText.setTextColor(mContext.getResources().getColor(R.color.text_blue_color));
			} else {
				cb.setChecked(false);
				contentText.setTextColor(mContext.getResources().getColor(R.color.text_indicate_color));
				countText.setTextColor(mContext.getResources().getColor(R.color.text_indicate_color));
			}

			contentText.setText(item.content);
			// The count string resource is formatted with item.count filled in.
			countText.setText(mContext.getString(R.string.count, item.count));
			return view;
		}
	}
}
