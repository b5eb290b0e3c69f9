/*
 * Adapter for a path of names shown as a breadcrumb row. It keeps its own copy of the names and
 * builds one plain TextView per item in code. The item at mSelectIndex is drawn dark grey and the
 * others blue. setDataListAndRefresh replaces the names and notifies observers. setSelectIndex
 * does not notify, so a new selection shows only at the next refresh or redraw.
 */
package com.evledex.thinkmail.ui.mpost.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门导航路径的适配器：每项是一个部门名称，项与项之间以 " > " 分隔，
 * 选中项（当前所在部门）以不同颜色显示。
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> mDataList = new ArrayList<String>();
	/**
	 * -1 means no item is highlighted.
	 */
	private int mSelectIndex = -1;

	public HorizontalListViewAdapter(Context context, List<String> dataList) {
		mContext = context;
		if (dataList != null) {
			mDataList.addAll(dataList);
		}
	}

	public void setSelectIndex(int selectIndex) {
		mSelectIndex = selectIndex;
	}

	public void setDataListAndRefresh(List<String> dataList) {
		mDataList.clear();
		if (dataList != null) {
			mDataList.addAll(dataList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public String getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a TextView if one is offered; gravity, size, padding, text and colour are all
		// reset below, so a reused view keeps nothing from its previous item.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// 8 dp of left padding converted to pixels; for example, 16 px at density 2.
		int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, 0, 0, 0);
		String name = mDataList.get(position);
		// Every item except the last gets a trailing " >". Example: names A, B, C show as "A >",
		// "B >", "C".
		textView.setText(position < mDataList.size() - 1 ? name + " >" : name);
		textView.setTextColor(position == mSelectIndex ? Color.DKGRAY : Color.rgb(0x1e, 0x88, 0xe5));
		return textView;
	}
}
