/*
 * Base list adapter that owns a data list and a LayoutInflater built from the context. getView
 * forwards straight to the subclass's getItemView, and remove edits the list and refreshes the
 * attached view.
 */
package com.evledex.thinkmail.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 保存数据列表和 inflater, 子类只需实现 getItemView
 */
public abstract class AbsBaseAdapter<T> extends BaseAdapter {

	protected List<T> dataList;
	protected LayoutInflater inflater;

	public AbsBaseAdapter(Context context, List<T> list) {
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty ArrayList, so getItem and remove work from the start. A
		// non-null list is kept by reference, so the caller's later changes show up after
		// notifyDataSetChanged.
		this.dataList = list == null ? new ArrayList<T>() : list;
	}

	public List<T> getList() {
		return dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	/**
	 * 从列表中移除一项并刷新
	 */
	public void remove(T item) {
		// Refreshes only when something was actually removed. remove drops the first equal
		// element, so a duplicate leaves its other copy in place.
		if (dataList != null && dataList.remove(item)) {
			notifyDataSetChanged();
		}
	}
}
