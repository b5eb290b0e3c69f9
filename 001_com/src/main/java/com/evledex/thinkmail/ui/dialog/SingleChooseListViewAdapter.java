package com.evledex.thinkmail.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.R;

import java.util.List;
import java.util.Map;

/**
 * 单选对话框的列表: 每项为 {"content": 文字, "checked": "true"/"false"}
 */
public class SingleChooseListViewAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Map<String, Object>> mData;
	private final SingleChooseCallback mCallback;

	public SingleChooseListViewAdapter(Context context, List<Map<String, Object>> data, SingleChooseCallback callback) {
		mContext = context;
		mData = data;
		mCallback = callback;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ri_dialog_single_choose_item, parent, false);
		}
		Map<String, Object> item = mData.get(position);
		((TextView) convertView.findViewById(R.id.content)).setText(String.valueOf(item.get("content")));
		ImageView check = (ImageView) convertView.findViewById(R.id.checkimage);
		if ("true".equals(String.valueOf(item.get("checked")))) {
			check.setBackgroundResource(R.drawable.radiobtnon);
			check.setVisibility(View.VISIBLE);
		} else {
			check.setBackgroundResource(R.drawable.radiobtnoff);
			check.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
