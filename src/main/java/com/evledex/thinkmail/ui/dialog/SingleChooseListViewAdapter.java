/*
 * Each row is a map whose "content" string is shown as the label and whose "checked" string
 * decides the radio mark. The adapter only reads the maps, so to move the selection a caller
 * changes the "checked" values and calls notifyDataSetChanged.
 */
package com.evledex.thinkmail.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.R;

import java.util.List;
import java.util.Map;

/**
 * 单项选择框的列表：每项显示"content"，"checked"为"true"的一项显示选中标记；
 * 点击由对话框处理并回调callback
 */
public class SingleChooseListViewAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<Map<String, Object>> data;

	public SingleChooseListViewAdapter(Activity activity, List<Map<String, Object>> data,
			SingleChooseCallback callback) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.ri_dialog_single_choose_item, parent, false);
		}
		Map<String, Object> item = data.get(position);
		((TextView) convertView.findViewById(R.id.content)).setText((String) item.get("content"));
		ImageView checkimage = (ImageView) convertView.findViewById(R.id.checkimage);
		// Only the string "true", in any letter case, selects a row; a missing value counts as
		// unchecked.
		if ("true".equalsIgnoreCase((String) item.get("checked"))) {
			checkimage.setBackgroundResource(R.drawable.radiobtnon);
			checkimage.setVisibility(View.VISIBLE);
		} else {
			// Both branches set the background and visibility, so a recycled row never keeps the
			// previous row's mark. INVISIBLE keeps the mark's space, so the labels stay aligned.
			checkimage.setBackgroundResource(R.drawable.radiobtnoff);
			checkimage.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
