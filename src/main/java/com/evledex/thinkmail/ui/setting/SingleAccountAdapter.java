/*
 * Maps each list position straight to one map in the list, and uses the position itself as the
 * item id. Rows are inflated once and then reused. Both text views are set on every call, so a
 * recycled row never keeps a previous account's text.
 */
package com.evledex.thinkmail.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.thinkmail.R;

import java.util.List;
import java.util.Map;

/**
 * The settings home's account rows: one map per account (AccountSettingInfoFragment.getData),
 * showing its "title" (display name) and "title2" (address). The list is kept, not copied, so the
 * caller's clear/addAll + notifyDataSetChanged shows the new accounts.
 */
public class SingleAccountAdapter extends BaseAdapter {
	private final LayoutInflater listContainer;
	private final List<Map<String, Object>> listItems;

	public SingleAccountAdapter(Context context, List<Map<String, Object>> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself.
			convertView = listContainer.inflate(R.layout.setting_account_item, parent, false);
		}
		// Values are cast to String: a missing key gives null, which the TextView shows as empty,
		// and a non-String value throws ClassCastException.
		Map<String, Object> item = listItems.get(position);
		((TextView) convertView.findViewById(R.id.setting_account_title)).setText((String) item.get("title"));
		((TextView) convertView.findViewById(R.id.setting_account_title2)).setText((String) item.get("title2"));
		return convertView;
	}
}
